/*
 * Adapts the slot-based paginated menu to Floodgate forms: each subclass's buildForm creates a
 * fresh form builder, and buttons get sequential ids from nextSlot instead of inventory positions.
 * Items queued with addPendingItem wait until onInit. There they are sorted by configured order,
 * each handler edits the current builder, and each button takes the next id. setup resets the
 * counter and the queue and rebuilds the builder before the parent setup runs, so ids restart at 0
 * on every rebuild. openAsync sends the current builder to the player once the parent's open
 * completes.
 */
package me.selsarel.landsdiscordbot.bedrock.forms;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import me.selsarel.landsdiscordbot.menu.form.button.BaseButton;
import me.selsarel.landsdiscordbot.gui.menu.AbstractMenuLoader;
import me.selsarel.landsdiscordbot.framework.gui.menu.layout.bedrock.BedrockMenu;
import me.selsarel.landsdiscordbot.forms.elements.AbstractFormItem;
import me.selsarel.landsdiscordbot.framework.gui.menu.bedrock.FormPlayer;
import me.selsarel.landsdiscordbot.ui.form.button.ClickResponseForm;
import me.selsarel.landsdiscordbot.menu.base.PaginatedMenu;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.core.service.scheduler.task.TaskResult;
import org.geysermc.cumulus.Form;
import org.geysermc.cumulus.util.FormBuilder;
import org.geysermc.floodgate.api.FloodgateApi;
import org.geysermc.floodgate.api.player.FloodgatePlayer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base for Bedrock menus that are sent as Floodgate forms. Clicks are routed by button id rather
 * than by inventory slot, so the slot-based removeItem is rejected.
 */
public abstract class BedrockFormMenu<T extends FormBuilder<T, F>, F extends Form> extends PaginatedMenu<BedrockFormMenu<T, F>, BedrockMenu, AbstractFormItem, BaseButton> {

    /**
     * Buttons waiting for onInit; the list is emptied after they are applied and again by setup.
     */
    private final List<PendingItem> pendingItems = new ArrayList<>();
    /**
     * Replaced by every buildForm call; getFormBuilder and openAsync always read whichever builder
     * is current.
     */
    protected T formBuilder;
    /**
     * Id for the next button, and also the number of buttons added since the last setup, because
     * ids start at 0 with no gaps: after three buttons the ids are 0, 1 and 2 and this is 3.
     */
    private int nextSlot;

    public BedrockFormMenu(@NotNull String id, @NotNull CachedPlayer playerData) {
        this(id, playerData, playerData, true);
    }

    public int getSlotCount() {
        return this.nextSlot;
    }

    /**
     * Keys the button by its own id and ignores the slot argument, so the id must be assigned
     * before this is called, as onItemClick does.
     */
    protected void registerItem(int slot, BaseButton cl) {
        super.items.put(cl.getButtonId(), cl);
    }

    @Override
    protected final void detachItems() {
        this.rebuildForm();
    }

    @Override
    protected void refreshItems() {
        this.rebuild();
    }

    @Override
    public void renderItems() {
        this.refreshIfOpen();
    }

    @Override
    public void rebuild() {
        this.rebuildForm();
    }

    @Override
    protected void onInit() {
        // queued items are added in the order given by their configuration
        this.pendingItems.sort(Comparator.comparingInt(i -> i.item.config.getOrder()));
        // Each handler edits the builder current at this point, and then its button takes the next
        // id, so ids follow config order.
        this.pendingItems.forEach(o -> o.apply(this));
        // Clearing keeps a later onInit from adding the same buttons a second time.
        this.pendingItems.clear();
    }

    @Override
    protected void setup() {
        // Ids restart at 0 for each new builder, so they line up with the clicked button ids that
        // the response handlers look up.
        this.nextSlot = 0;
        this.pendingItems.clear();
        this.buildForm();
        super.setup();
    }

    private void rebuildForm() {
        this.buildForm();
        // buildForm runs twice on this path: once here and once inside setup, which replaces the
        // builder again.
        this.setup();
    }

    @Override
    protected void clearSlots() {
    }

    @Nullable
    protected String getContent() {
        return this.config.content;
    }

    @Override
    protected final void init() {
        // onPrepare runs first, and a builder is created before super.init runs.
        this.onPrepare();
        this.buildForm();
        super.init();
    }

    protected abstract void buildForm();

    public final void addPendingItem(BaseButton item, Consumer<T> handler) {
        this.pendingItems.add(new PendingItem(item, handler));
    }

    @Override
    public void onItemClick(int slot, BaseButton item) {
        // Adds the button under the next sequential id and ignores slot: with nextSlot at 2, the
        // button gets id 2 and the next one gets 3.
        super.items.put(this.nextSlot, item);
        item.setButtonId(this.nextSlot);
        this.registerItem(nextSlot, item);
        this.nextSlot++;
    }

    @Override
    protected void initItems() {
    }

    @Override
    protected void onItemsFilled() {
    }

    @Override
    public final void removeItem(int slot) {
        throw new UnsupportedOperationException("Not supported for Bedrock menus");
    }

    @NotNull
    public FormPlayer createPlayerMenu() {
        return FormPlayer.forActor(this.playerData);
    }

    public BedrockFormMenu(@NotNull String id,
                           @NotNull CachedPlayer playerData,
                           @NotNull CachedPlayer targetData) {
        this(id, playerData, targetData, true);
    }

    public final boolean checkPermission(String permission) {
        // When the permission is missing, the viewer is shown a failure_permission response form
        // and false is returned, so callers only need to check the result.
        if (this.playerData.getPlayer().hasPermission(permission)) {
            return true;
        } else {
            new ClickResponseForm(this.playerData, "failure_permission", "msg", null, null, null).openAsync();
            return false;
        }
    }

    public BedrockFormMenu(@NotNull String id,
                           @NotNull CachedPlayer playerData,
                           @NotNull CachedPlayer targetData,
                           boolean setBackItem) {
        super(id, playerData, targetData, setBackItem);
    }

    public final T getFormBuilder() {
        return this.formBuilder;
    }

    @Override
    public CompletableFuture<TaskResult> openAsync() {
        return super.openAsync().thenApply(res -> {
            // The form is sent only after the parent's open completes, using the builder current
            // at that moment, to the Floodgate player with the viewer's UUID.
            FloodgatePlayer player = FloodgateApi.getInstance().getPlayer(this.playerData.getUniqueId());
            player.sendForm(this.formBuilder);
            return res;
        });
    }

    @Override
    public void setItem(int index, BaseButton item) {
        // The index is dropped; the button takes the next sequential id instead.
        this.onItemClick(index, item);
    }

    @Override
    @NotNull
    public AbstractMenuLoader<?, ?, ?, ?> getLoader() {
        return this.createPlayerMenu();
    }

    @Override
    protected void displayItem(int slot, BaseButton item) {
        // Registers under the id the button already holds, not under slot.
        this.registerItem(slot, item);
    }

    /**
     * Pairs a button with a handler that adds the button's part to the form builder.
     */
    private static class PendingItem<T extends FormBuilder<T, F>, F extends Form> {

        private final Consumer<T> handler;
        public final BaseButton item;

        public void apply(BedrockFormMenu<T, F> menu) {
            // The handler gets the menu's current builder, so it has to run after buildForm has
            // created one.
            this.handler.accept(menu.getFormBuilder());
            // The slot value 0 is irrelevant because onItemClick assigns the next id itself.
            menu.onItemClick(0, this.item);
        }

        public PendingItem(BaseButton item, Consumer<T> handler) {
            this.item = item;
            this.handler = handler;
        }
    }
}
