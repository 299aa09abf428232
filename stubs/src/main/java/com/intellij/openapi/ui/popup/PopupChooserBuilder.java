// Stand-in for the host's builder of a chooser popup over a list, table or tree: it keeps what is set and creates a
// popup of the chooser component.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.ui.GenericListComponentUpdater;
import com.intellij.openapi.util.Computable;
import com.intellij.ui.ActiveComponent;
import com.intellij.ui.JBSplitter;
import com.intellij.ui.popup.AbstractPopup;
import com.intellij.util.Consumer;
import com.intellij.util.Function;
import com.intellij.util.Processor;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** What the popup made here does not use (choose callbacks, sizes, focus, filtering and cancel flags) is taken and not kept. */
public class PopupChooserBuilder<T> implements IPopupChooserBuilder<T> {
  private final JComponent chooserComponent;
  private final List<JBPopupListener> listeners = new ArrayList<>();
  private String title;
  private JComponent southComponent;
  private JComponent eastComponent;
  private Computable<Boolean> cancelCallback;
  private Function<? super T, String> namer;
  private int visibleRowCount = 15;
  private boolean autoselectOnMouseMove;
  private boolean autoPackHeightOnFiltering = true;

  public PopupChooserBuilder(JTable table) {
    chooserComponent = table;
  }

  public PopupChooserBuilder(JList<T> list) {
    chooserComponent = list;
  }

  public PopupChooserBuilder(JTree tree) {
    chooserComponent = tree;
  }

  public PopupChooserBuilder<T> setTitle(String title) { this.title = title; return this; }

  /**
   * The callback is dropped here, so choosing an item runs nothing, unlike the platform, which
   * passes the chosen item to it.
   */
  @Override
  public IPopupChooserBuilder<T> setItemChosenCallback(Consumer<? super T> callback) { return this; }

  @Override
  public IPopupChooserBuilder<T> setItemsChosenCallback(Consumer<? super Set<? extends T>> callback) { return this; }

  public PopupChooserBuilder<T> setItemChosenCallback(Runnable runnable) { return this; }

  public PopupChooserBuilder<T> setSouthComponent(JComponent cmp) { southComponent = cmp; return this; }

  public PopupChooserBuilder<T> setEastComponent(JComponent cmp) { eastComponent = cmp; return this; }

  public PopupChooserBuilder<T> setCouldPin(Processor<? super JBPopup> callback) { return this; }

  public PopupChooserBuilder<T> setRequestFocus(boolean requestFocus) { return this; }

  public PopupChooserBuilder<T> setResizable(boolean forceResizable) { return this; }

  public PopupChooserBuilder<T> setMovable(boolean forceMovable) { return this; }

  public PopupChooserBuilder<T> setDimensionServiceKey(String key) { return this; }

  public PopupChooserBuilder<T> setUseDimensionServiceForXYLocation(boolean use) { return this; }

  public PopupChooserBuilder<T> setCommandButton(ActiveComponent commandButton) { return this; }

  public PopupChooserBuilder<T> setModalContext(boolean modalContext) { return this; }

  public PopupChooserBuilder<T> setMinSize(Dimension dimension) { return this; }

  public PopupChooserBuilder<T> registerKeyboardAction(KeyStroke keyStroke, ActionListener actionListener) {
    chooserComponent.registerKeyboardAction(actionListener, keyStroke, JComponent.WHEN_FOCUSED);
    return this;
  }

  public PopupChooserBuilder<T> setCancelKeyEnabled(boolean enabled) { return this; }

  public PopupChooserBuilder<T> setCancelCallback(Computable<Boolean> callback) { cancelCallback = callback; return this; }

  public PopupChooserBuilder<T> setCancelOnClickOutside(boolean cancelOnClickOutside) { return this; }

  public PopupChooserBuilder<T> setSettingButton(Component button) { return this; }

  public PopupChooserBuilder<T> addListener(JBPopupListener listener) { listeners.add(listener); return this; }

  @SuppressWarnings("unchecked")
  public PopupChooserBuilder<T> setFilteringEnabled(Function<Object, String> namer) { this.namer = (Function<? super T, String>)(Function<?, String>)namer; return this; }

  public PopupChooserBuilder<T> setNamerForFiltering(Function<? super T, String> namer) { this.namer = namer; return this; }

  public PopupChooserBuilder<T> setFilterAlwaysVisible(boolean state) { return this; }

  public PopupChooserBuilder<T> setAutoSelectIfEmpty(boolean autoSelect) { return this; }

  /**
   * The selection mode is ignored here, while the platform sets it on the chooser list.
   */
  @Override
  public IPopupChooserBuilder<T> setSelectionMode(int selection) { return this; }

  @Override
  public IPopupChooserBuilder<T> setSelectedValue(T preselection, boolean shouldScroll) {
    if (chooserComponent instanceof JList) ((JList<?>)chooserComponent).setSelectedValue(preselection, shouldScroll);
    return this;
  }

  /**
   * Dropped here, unlike the platform, which calls it as the selection changes.
   */
  @Override
  public IPopupChooserBuilder<T> setItemSelectedCallback(Consumer<? super T> c) { return this; }

  @Override
  public IPopupChooserBuilder<T> setFont(Font f) { chooserComponent.setFont(f); return this; }

  @Override
  @SuppressWarnings("unchecked")
  public IPopupChooserBuilder<T> setRenderer(ListCellRenderer<? super T> renderer) {
    if (chooserComponent instanceof JList) ((JList<T>)chooserComponent).setCellRenderer((ListCellRenderer<T>)renderer);
    return this;
  }

  @Override
  public IPopupChooserBuilder<T> withHintUpdateSupply() { return this; }

  public GenericListComponentUpdater<T> getBackgroundUpdater() { return null; }

  public PopupChooserBuilder<T> addAdditionalChooseKeystroke(KeyStroke keyStroke) { return this; }

  public PopupChooserBuilder<T> setContentSplitter(JBSplitter splitter) { return this; }

  public PopupChooserBuilder<T> setAdText(String ad) { return this; }

  public PopupChooserBuilder<T> setAdText(String ad, int alignment) { return this; }

  @Override
  public IPopupChooserBuilder<T> setAccessibleName(String title) { return this; }

  public int getVisibleRowCount() { return visibleRowCount; }

  @Override
  public IPopupChooserBuilder<T> setVisibleRowCount(int visibleRowCount) { this.visibleRowCount = visibleRowCount; return this; }

  public PopupChooserBuilder<T> setCloseOnEnter(boolean closeOnEnter) { return this; }

  public PopupChooserBuilder<T> setFocusOwners(Component[] focusOwners) { return this; }

  public Function<? super T, String> getItemsNamer() { return namer; }

  public JComponent getChooserComponent() { return chooserComponent; }

  public PopupChooserBuilder<T> setAlpha(float alpha) { return this; }

  public PopupChooserBuilder<T> setMayBeParent(boolean mayBeParent) { return this; }

  public JComponent getPreferableFocusComponent() { return chooserComponent; }

  public void addCenterComponentToContentPane(JPanel contentPane, JComponent component) {
    if (contentPane != null && component != null) contentPane.add(component, BorderLayout.CENTER);
  }

  public PopupChooserBuilder<T> setAutoselectOnMouseMove(boolean doAutoSelect) { autoselectOnMouseMove = doAutoSelect; return this; }

  public boolean isAutoselectOnMouseMove() { return autoselectOnMouseMove; }

  public PopupChooserBuilder<T> setCancelOnWindowDeactivation(boolean cancelOnWindowDeactivation) { return this; }

  @Override
  public IPopupChooserBuilder<T> setCancelOnOtherWindowOpen(boolean cancelOnWindow) { return this; }

  @Override
  public IPopupChooserBuilder<T> setAutoPackHeightOnFiltering(boolean autoPackHeightOnFiltering) { this.autoPackHeightOnFiltering = autoPackHeightOnFiltering; return this; }

  public boolean isAutoPackHeightOnFiltering() { return autoPackHeightOnFiltering; }

  /** A popup of the chooser component, with the south component below it. */
  @Override
  public JBPopup createPopup() {
    JPanel content = new JPanel(new BorderLayout());
    addCenterComponentToContentPane(content, chooserComponent);
    if (southComponent != null) content.add(southComponent, BorderLayout.SOUTH);
    if (eastComponent != null) content.add(eastComponent, BorderLayout.EAST);
    // Only the content, title, cancel callback and listeners go into the popup. The namer, row
    // count and mouse-move autoselect stay for the getters, unlike the platform, which filters
    // items by the namer.
    AbstractPopup popup = new AbstractPopup(content, title, cancelCallback);
    listeners.forEach(popup::addListener);
    return popup;
  }
}
