/*
 * Builds a two-part container: a fixed-height search input on top and a scrolling list body taking
 * the remaining height after a gap. onMounted splits the container's bounds between the two, and
 * each search edit reaches the subclass through onSearchChanged. Input events are routed by hand:
 * clicks and keys try the search input before the list, clicks move focus to whichever part
 * accepts, and drags and scrolls go only to the list.
 */
package com.fenrolor.leklai.client.screen.component.widget;

import com.fenrolor.plateau.client.v2.ui.WidgetComponents;
import com.fenrolor.plateau.client.v2.ui.container.ScrollContainer;
import com.fenrolor.plateau.client.v2.ui.core.BaseContainerComponent;
import com.fenrolor.plateau.client.v2.ui.core.Insets;
import com.fenrolor.plateau.client.v2.ui.core.Sizing;
import com.fenrolor.plateau.client.v2.ui.widget.StringComponent;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.NonNull;

/**
 * Reusable layout: a search input docked at the top, a filling scrolling list body below.
 * Subclasses react to search changes and fill {@link #listBody}.
 */
public abstract class LeklaiSearchableScroll<C extends LeklaiSearchableScroll<C>> extends BaseContainerComponent<C> {
    private static final int SEARCH_PADDING = 4;
    private static final int SEARCH_ICON_SIZE = 12;
    private static final Identifier SEARCH_ICON = Identifier.withDefaultNamespace("icon/search");

    protected final StringComponent searchInput;
    protected final ScrollContainer listBody;

    private final int searchHeight;
    private final int searchGap;

    protected LeklaiSearchableScroll(Component placeholder, int searchHeight, int searchGap, Insets bodyPadding, int bodyGap) {
        this.searchHeight = searchHeight;
        this.searchGap = searchGap;
        this.horizontalSizing = Sizing.fill();
        this.verticalSizing = Sizing.fill();
        // Only the left inset is set, 4 + 12 + 4 = 20 pixels, so the input's text starts to the
        // right of the icon that renderSearchIcon draws over that space.
        this.searchInput = WidgetComponents.string(placeholder)
                .padding(Insets.of(0, 0, 0, SEARCH_PADDING + SEARCH_ICON_SIZE + SEARCH_PADDING))
                .sizing(Sizing.fill(), Sizing.fixed(searchHeight))
                .onChanged(this::onSearchChanged);
        this.listBody = new ScrollContainer(Sizing.fill(), Sizing.fill())
                .padding(bodyPadding)
                .gap(bodyGap);
        child(searchInput);
        child(listBody);
    }

    /**
     * @param query the current search string after it changed
     */
    protected abstract void onSearchChanged(String query);

    /** Current value of the search box. */
    protected String searchQuery() {
        return searchInput.value();
    }

    /**
     * Re-mounts {@link #listBody} at its current bounds so it picks up changed children.
     */
    protected void relayoutListBody() {
        // Until the list body has a positive width and height there are no bounds to re-mount at,
        // so the call is ignored.
        if (listBody.width() <= 0 || listBody.height() <= 0) return;
        listBody.mount(listBody.x(), listBody.y(), listBody.width(), listBody.height());
    }

    @Override
    protected void onMounted() {
        searchInput.mount(x, y, width, searchHeight);
        // Example: height 200, searchHeight 20 and searchGap 4 put the list at y + 24 with height
        // 176; a container shorter than 24 gives the list zero height.
        listBody.mount(x, y + searchHeight + searchGap, width, Math.max(0, height - searchHeight - searchGap));
    }

    @Override
    public void extract(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        searchInput.extractRenderState(graphics, mouseX, mouseY, delta);
        // The icon is drawn after the input so it appears on top of the input's padded left edge.
        renderSearchIcon(graphics);
        listBody.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    private void renderSearchIcon(GuiGraphicsExtractor graphics) {
        int iconX = searchInput.x() + SEARCH_PADDING;
        // Centres the icon vertically; with an input height of 20 it sits (20 - 12) / 2 = 4 pixels
        // down.
        int iconY = searchInput.y() + (searchInput.height() - SEARCH_ICON_SIZE) / 2;
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, SEARCH_ICON, iconX, iconY, SEARCH_ICON_SIZE, SEARCH_ICON_SIZE);
    }

    @Override
    public boolean mouseClicked(@NonNull MouseButtonEvent event, boolean doubleClick) {
        // A click outside the container is rejected without changing focus.
        if (!isMouseOver(event.x(), event.y())) return false;
        if (searchInput.mouseClicked(event, doubleClick)) {
            setFocused(searchInput);
            return true;
        }
        if (listBody.mouseClicked(event, doubleClick)) {
            setFocused(listBody);
            return true;
        }
        // A click inside that neither part handles clears focus.
        setFocused(null);
        return false;
    }

    @Override
    public boolean mouseReleased(@NonNull MouseButtonEvent event) {
        // Both parts always receive the release, but only the list body's result is returned.
        searchInput.mouseReleased(event);
        return listBody.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(@NonNull MouseButtonEvent event, double dragX, double dragY) {
        return listBody.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return listBody.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean keyPressed(@NonNull KeyEvent event) {
        if (searchInput.keyPressed(event)) return true;
        return listBody.keyPressed(event);
    }

    @Override
    public boolean charTyped(@NonNull CharacterEvent event) {
        // Typed characters go only to the search input, whatever has focus, so the list body never
        // gets them from here.
        return searchInput.charTyped(event);
    }
}
