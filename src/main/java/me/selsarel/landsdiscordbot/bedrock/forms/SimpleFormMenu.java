/*
 * Builds Cumulus simple button-list forms with paging. buildForm sets the title, optional content
 * and a handler that maps the clicked id to its registered FormButton, with -1 closing the
 * viewer's menu. When there are several pages, next and previous buttons are added. Their labels
 * show 1-based page numbers, and their clicks move pageIndex within bounds and reopen the menu.
 * The back button is added whether or not a parent menu exists, unlike the modal variant.
 */
package me.selsarel.landsdiscordbot.bedrock.forms;

import java.util.Objects;

import me.selsarel.landsdiscordbot.menu.form.button.FormButton;
import me.selsarel.landsdiscordbot.menu.form.button.SimpleFormButton;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import org.geysermc.cumulus.SimpleForm;
import org.geysermc.cumulus.response.SimpleFormResponse;
import org.jetbrains.annotations.NotNull;

public abstract class SimpleFormMenu extends BedrockFormMenu<SimpleForm.Builder, SimpleForm> {

    public SimpleFormMenu(@NotNull String id, @NotNull CachedPlayer playerData) {
        this(id, playerData, playerData, true);
    }

    public SimpleFormMenu(@NotNull String id, @NotNull CachedPlayer playerData, @NotNull CachedPlayer targetData) {
        this(id, playerData, targetData, true);
    }

    public SimpleFormMenu(@NotNull String id, @NotNull CachedPlayer playerData, @NotNull CachedPlayer targetData, boolean setBackItem) {
        super(id, playerData, targetData, setBackItem);
    }

    @Override
    protected void addBackItem(@NotNull String prev) {
        // The {back} placeholder in the label is filled with prev.
        SimpleFormButton.create(this, "back", new String[]{ "{back}" }, () -> new String[]{ prev }, response -> {
            this.openParent();
            return false;
        });
    }

    @Override
    protected final void onMultiplePages() {
        SimpleFormButton.create(this, "page_next", new String[]{ "{current}", "{next}", "{pages}" }, () -> {
            // Labels are 1-based: on pageIndex 0 of 3 pages the next button reads current 1, next
            // 2, pages 3; on the last page, next reads the translated value.none.
            int page = this.getPageIndex();

            return new String[]{
                    String.valueOf(page + 1), this.hasNextPage() ? String.valueOf(page + 2) : this.createPlayerMenu().translate("value.none"), String.valueOf(this.getPages())
            };
        }, e -> {
            // pageIndex only advances when a next page exists, but reopen runs either way, so a
            // click on the last page reopens the same page.
            if (this.hasNextPage()) {
                this.pageIndex++;
            }

            this.reopen();
            return false;
        });

        SimpleFormButton.create(this, "page_previous", new String[]{ "{current}", "{previous}", "{pages}" }, () -> {
            // The 0-based index equals the 1-based number of the previous page, so on pageIndex 2
            // the button reads current 3, previous 2; on the first page it reads value.none.
            int page = this.getPageIndex();

            return new String[]{
                    String.valueOf(page + 1), page > 0 ? String.valueOf(page) : this.createPlayerMenu().translate("value.none"), String.valueOf(this.getPages())
            };
        }, e -> {
            // Stops at 0, so previous on the first page reopens that page.
            if (this.getPageIndex() > 0) {
                this.pageIndex--;
            }

            this.reopen();
            return false;
        });
    }

    @Override
    protected void clearInventory() {
        // Clearing swaps in a fresh builder, so buttons added to the old one are not part of the
        // new form.
        this.buildForm();
    }

    @Override
    protected final void buildForm() {
        this.formBuilder = SimpleForm.builder();
        this.formBuilder.title(this.getTitle());

        String content = this.getContent();
        if (content != null) {
            this.formBuilder.content(content);
        }

        this.formBuilder.responseHandler((form, responseData) -> {
            SimpleFormResponse response = form.parseResponse(responseData);
            int id = response.getClickedButtonId();

            // -1 is treated as the form closing without a choice, so the viewer's menu is closed.
            if (id == -1) {
                this.playerData.closeMenu();
            } else {
                // An id with no registered button fails at once with the id in the message.
                FormButton<SimpleForm.Builder, SimpleForm, SimpleFormResponse> button = Objects.requireNonNull((FormButton<SimpleForm.Builder, SimpleForm, SimpleFormResponse>) this.getItem(id), "Clicked button doesn't exist: " + id);
                button.handleResponse(this.playerData.getPlayer(), response);
            }
        });
    }
}
