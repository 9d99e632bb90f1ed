// Stand-in for Vault's economy API (net.milkbowl.vault.economy.EconomyResponse): only what the plug-in calls.
package net.milkbowl.vault.economy;

/**
 * The outcome of one economy transaction.
 */
public class EconomyResponse {

    public enum ResponseType {
        SUCCESS, FAILURE, NOT_IMPLEMENTED
    }

    /**
     * Amount changed by the transaction.
     */
    public final double amount;
    /**
     * Balance after the transaction.
     */
    public final double balance;
    public final ResponseType type;
    public final String errorMessage;

    public EconomyResponse(double amount, double balance, ResponseType type, String errorMessage) {
        this.amount = amount;
        this.balance = balance;
        this.type = type;
        this.errorMessage = errorMessage;
    }

    public boolean transactionSuccess() {
        return type == ResponseType.SUCCESS;
    }
}
