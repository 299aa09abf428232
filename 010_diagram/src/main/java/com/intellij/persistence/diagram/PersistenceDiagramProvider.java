/*
 * Builds an entity-relationship diagram of one persistence unit for the IDE diagram framework,
 * leaving subclasses to find a unit in a data context, resolve it by qualified name and name it.
 * MyDataModel walks the unit's entities through PersistenceDiagramSupport callbacks. It turns each
 * entity into a NodeInfo keyed by a unique id, and each relation, inheritance or embedding into an
 * EdgeInfo. Embedded and inherited classes are drawn as their own nodes or merged into the owning
 * node, depending on which content categories are enabled. The element manager lists each node's
 * attributes, merged ones with overlay icons and id attributes first. Edits made through diagram
 * actions or edge creation go through runWithUndo, and MyDiagram exposes the builder's unit and
 * selection back to the support.
 */
package com.intellij.persistence.diagram;

import com.intellij.diagram.AbstractDiagramElementManager;
import com.intellij.diagram.AbstractDiagramNodeContentManager;
import com.intellij.diagram.DiagramAction;
import com.intellij.diagram.DiagramActionsManager;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramCategory;
import com.intellij.diagram.DiagramColorManager;
import com.intellij.diagram.DiagramColorManagerBase;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramEdgeBase;
import com.intellij.diagram.DiagramEdgeCreationPolicy;
import com.intellij.diagram.DiagramElementManager;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramNodeBase;
import com.intellij.diagram.DiagramNodeContentManager;
import com.intellij.diagram.DiagramNodeEditingManager;
import com.intellij.diagram.DiagramPresentationModel;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.DiagramRelationshipInfo;
import com.intellij.diagram.DiagramRelationshipInfoAdapter;
import com.intellij.diagram.DiagramRelationshipManager;
import com.intellij.diagram.DiagramVfsResolver;
import com.intellij.diagram.DiagramVisibilityManager;
import com.intellij.diagram.EmptyDiagramVisibilityManager;
import com.intellij.diagram.extras.DiagramExtras;
import com.intellij.diagram.extras.EditEdgeHandler;
import com.intellij.diagram.presentation.DiagramState;
import com.intellij.diagram.state.DiagramFullSnapshot;
import com.intellij.diagram.util.DiagramSelectionService;
import com.intellij.jam.model.common.CommonModelElement;
import com.intellij.java.ultimate.icons.JavaUltimateIcons;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.application.AccessToken;
import com.intellij.openapi.application.ApplicationListener;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.services.GraphSelectionService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.persistence.PersistenceBundle;
import com.intellij.persistence.model.PersistentObjectNameProvider;
import com.intellij.persistence.model.PersistentSuperclass;
import com.intellij.psi.ElementDescriptionLocation;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNameHelper;
import com.intellij.psi.PsiType;
import com.intellij.ui.JBColor;
import com.intellij.ui.LayeredIcon;
import com.intellij.ui.SimpleColoredText;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.uml.utils.DiagramBundle;
import com.intellij.usageView.UsageViewLongNameLocation;
import com.intellij.util.ArrayUtil;
import com.intellij.util.LazyKt;
import com.intellij.util.PairProcessor;
import com.intellij.util.SlowOperations;
import com.intellij.util.xml.ElementPresentationManager;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.Icon;

import kotlin.Lazy;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PersistenceDiagramProvider<Unit, Entity, Attribute> extends DiagramProvider<Object> {

  /**
   * Subclass hook that the element manager's findInDataContext delegates to unchanged.
   */
  protected abstract Object findInDataContext(DataContext dataContext);
  /**
   * Used by the VFS resolver to turn a qualified name back into a unit; when this returns null,
   * resolveElementByFQN returns null as well.
   */
  protected abstract UnitInfo<Unit,Entity,Attribute> resolveUnitInfoByFQN(String qName, final Project project);
  /**
   * Supplies the qualified name that the VFS resolver reports for a UnitInfo element.
   */
  protected abstract String getUnitQualifiedName(UnitInfo<Unit,Entity,Attribute> info);
  /**
   * Used for both element titles and item names; both callers here pass the long-name location.
   */
  @NlsSafe
  protected abstract String getUnitDisplayName(final UnitInfo<Unit,Entity,Attribute> info, final ElementDescriptionLocation location);

  @Override
  public @NotNull String getActionName(boolean isPopup) {
    return PersistenceBundle.message("er.diagram.action.name");
  }

  @NotNull
  @Override
  public DiagramVisibilityManager createVisibilityManager() {
    // No per-element visibility filtering is offered; the shared empty manager is returned.
    return EmptyDiagramVisibilityManager.INSTANCE;
  }

  @NotNull
  @Override
  public DiagramNodeContentManager getNodeContentManager() {
    // Built on first call through createNodeContentManager, so a subclass override of that method
    // decides which manager is used.
    return myNodeContentManager.getValue();
  }

  @NotNull
  public DiagramNodeContentManager createNodeContentManager() {
    return new AbstractDiagramNodeContentManager() {

      @Override
      public boolean isInCategory(@Nullable Object nodeElement, @Nullable Object item, @NotNull DiagramCategory diagramCategory, @Nullable DiagramBuilder builder) {
        // Only attribute rows belong to a category, and only to the first one (properties). The
        // other two categories never match an item; refreshDataModel reads whether they are
        // enabled to decide on merging.
        if (item instanceof AttributeInfo) {
          return diagramCategory == Holder.myDiagramCategories[0];
        }
        return false;
      }

      @Override
      public DiagramCategory @NotNull [] getContentCategories() {
        return Holder.myDiagramCategories;
      }

    };
  }

  /**
   * Holds singletons that do not depend on the provider instance; they are created when this
   * nested class is first touched.
   */
  private static final class Holder {

    /**
     * Reports no dependency info for any pair, so every edge comes from the data model's own edge
     * set.
     */
    static final DiagramRelationshipManager<Object> myRelationshipManager = new DiagramRelationshipManager<>() {
      @Override
      public DiagramRelationshipInfo getDependencyInfo(Object e1, Object e2, final DiagramCategory diagramCategory) {
        return null;
      }

      @Override
      public DiagramCategory @NotNull [] getContentCategories() {
        return myDiagramCategories;
      }
    };

    /**
     * Order matters: index 0 is matched by isInCategory for attributes, while refreshDataModel
     * looks up index 1 (embeddables) and index 2 (superclasses) to decide whether those classes
     * get their own nodes.
     */
    static final DiagramCategory[] myDiagramCategories =
      {new DiagramCategory(DiagramBundle.messagePointer("category.name.properties"), JavaUltimateIcons.Javaee.PersistenceAttribute, true),
        new DiagramCategory(PersistenceBundle.messagePointer("category.name.embeddables"), JavaUltimateIcons.Javaee.PersistenceEmbeddable, true, true),
        new DiagramCategory(PersistenceBundle.messagePointer("category.name.superclasses"), JavaUltimateIcons.Javaee.PersistenceMappedSuperclass, true, true)};


    /**
     * Edges may be dragged only between nodes that stand for a real entity; nodes created for a
     * null entity are rejected as both source and target.
     */
    static final DiagramEdgeCreationPolicy<Object> myNodeCreationPolicy = new DiagramEdgeCreationPolicy<>() {
      @Override
      public boolean acceptSource(@NotNull DiagramNode<Object> source) {
        if (source instanceof NodeInfo) {
          final Object entity = ((NodeInfo<?, ?, ?>)source).entity;
          return entity != null;
        }
        return false;
      }

      @Override
      public boolean acceptTarget(@NotNull DiagramNode<Object> target) {
        if (target instanceof NodeInfo) {
          final Object entity = ((NodeInfo<?, ?, ?>)target).entity;
          return entity != null;
        }
        return false;
      }
    };


    private static final DiagramColorManager myColorManager = new DiagramColorManagerBase() {

      @Override
      public @NotNull Color getEdgeColor(@NotNull DiagramBuilder builder, @NotNull DiagramEdge edge) {
        // Edges in this model are always EdgeInfo, so the color follows the EdgeType: darker green
        // for embeddings, red for inheritance, blue for relations.
        return ((EdgeInfo<?, ?, ?>)edge).type.getColor();
      }

      @Override
      public @NotNull Color getNodeHeaderBackground(@NotNull DiagramBuilder builder, @NotNull DiagramNode node, Object element) {
        // Nodes built for a null entity, such as an unresolved superclass or relation target, get
        // a red header.
        if (node instanceof NodeInfo && ((NodeInfo)node).entity == null) {
          return JBColor.RED;
        }
        return super.getNodeHeaderBackground(builder, node, element);
      }

    };
  }

  @NotNull
  @Override
  public DiagramElementManager<Object> getElementManager() {
    return myElementManager;
  }

  @NotNull
  @Override
  public DiagramVfsResolver<Object> getVfsResolver() {
    return myVfsResolver.getValue();
  }

  @NotNull
  @Override
  public DiagramColorManager getColorManager() {
    return Holder.myColorManager;
  }

  @NotNull
  @Override
  public DiagramRelationshipManager<Object> getRelationshipManager() {
    return Holder.myRelationshipManager;
  }

  @Override
  public @Nullable DiagramEdgeCreationPolicy<Object> getEdgeCreationPolicy() {
    return Holder.myNodeCreationPolicy;
  }

  @Override
  public AnAction @NotNull [] getCreateNewNodeElementActions() {
    // Without this action, or if it is not a group, the method falls through and no create actions
    // are offered.
    AnAction action = ActionManager.getInstance().getAction("NewGroupPersistence");
    if (action instanceof ActionGroup actionGroup) {
      // Wraps the platform group so each child runs under runWithUndo on the diagram builder;
      // separators pass through unchanged.
      ActionGroup wrapper = new ActionGroup() {
        @Override
        public AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) {
          List<AnAction> result = new ArrayList<>();
          // Children are recomputed on every call, so the wrapper follows the current contents of
          // the wrapped group.
          for (AnAction action : actionGroup.getChildren(e)) {
            if (action instanceof Separator) {
              result.add(action);
            } else {
              AnAction diagramAction = new AnAction() {
                @Override
                public void update(@NotNull AnActionEvent e) {
                  // Delegating update keeps visibility and enabling identical to the wrapped
                  // action.
                  action.update(e);
  }

                @Override
                public void actionPerformed(@NotNull AnActionEvent e) {
                  runWithUndo(DiagramAction.getBuilder(e), () -> action.actionPerformed(e));
                }

                @Override
                public @NotNull ActionUpdateThread getActionUpdateThread() {
                  return action.getActionUpdateThread();
                }
              };

              // Copying presentation and shortcuts from the wrapped action makes the wrapper look
              // the same in menus.
              diagramAction.copyFrom(action);
              result.add(diagramAction);
            }
          }
          return result.toArray(EMPTY_ARRAY);
        }
      };
      return new AnAction[] {
        wrapper
      };
    }
    return AnAction.EMPTY_ARRAY;
  }

  // Records the diagram snapshot for undo once the runnable starts its first write action
  private static void runWithUndo(DiagramBuilder builder, Runnable runnable) {
    // The snapshot is taken before the runnable runs, so undo restores the diagram as it was
    // before any change.
    DiagramFullSnapshot oldSnapshot = DiagramFullSnapshot.Factory.getInstance().makeSnapshot(builder);
    // This disposable bounds the listener's lifetime. It is disposed on the first write action or
    // in the finally block, so at most one undo step is registered per call.
    Disposable listenerDisposable = Disposer.newDisposable();
    ApplicationManager.getApplication().addApplicationListener(new ApplicationListener() {
      @Override
      public void writeActionStarted(@NotNull Object action) {
        // Disposing before registering the step keeps later write actions in the same runnable
        // from recording more steps.
        Disposer.dispose(listenerDisposable);
        DiagramActionsManager.getInstance(builder.getProject()).actionPerformed(builder, oldSnapshot, new PsiFile[0]);
      }
    }, listenerDisposable);
    // If the runnable starts no write action, no undo step is recorded; the listener is removed
    // once the runnable ends, and the data reload below runs either way.
    try {
      runnable.run();
    }
    finally {
      Disposer.dispose(listenerDisposable);
    }
    // The reload reruns refreshDataModel, which is how nodes or edges created by the runnable
    // become visible.
    builder.queryUpdate().withDataReload().withPresentationUpdate().run();
  }

  @NotNull
  public DiagramDataModel<Object> createDataModel(@NotNull final Project project,
                                                  @Nullable final Object element,
                                                  @Nullable final VirtualFile file,
                                                  @NotNull final DiagramPresentationModel presentationModel) {

    // Every new persistence diagram starts with edge labels turned off.
    presentationModel.getSettings().setShowEdgeLabels(false);

    // The element is handed on as is; MyDataModel casts it to UnitInfo, so anything else fails
    // with a ClassCastException there.
    return new MyDataModel(project, element, presentationModel, this);
  }

  /**
   * Prefers the name provider's presentable name and falls back to the DOM element name when that
   * is null or empty; used to build node tooltips.
   */
  public @NlsSafe String getName(final NodeInfo o) {
    String presentableName = PersistentObjectNameProvider.getPresentableName(o.entity);
    return StringUtil.isNotEmpty(presentableName) ? presentableName : ElementPresentationManager.getElementName(o.entity);
  }

  /**
   * Deferring creation means an overriding createNodeContentManager runs only after the subclass
   * is fully constructed, not during field initialization.
   */
  private final Lazy<DiagramNodeContentManager> myNodeContentManager = LazyKt.lazyPub(this::createNodeContentManager);

  /**
   * Nodes map to their uniqueId and units to the subclass's qualified name; any other element maps
   * to an empty string. Resolution only recognizes unit names, so only units round-trip.
   */
  private final Lazy<DiagramVfsResolver<Object>> myVfsResolver = LazyKt.lazyPub(() -> new DiagramVfsResolver<>() {
    @Override
    public String getQualifiedName(@Nullable Object o) {
      if (o instanceof NodeInfo) {
        return ((NodeInfo<?,?,?>)o).uniqueId;
      }
      if (o instanceof UnitInfo) {
        return getUnitQualifiedName((UnitInfo<Unit, Entity, Attribute>)o);
      }
      return "";
    }

    @Override
    public Object resolveElementByFQN(@NotNull String s, @NotNull final Project project) {
      final UnitInfo<Unit, Entity, Attribute> fileInfo = resolveUnitInfoByFQN(s, project);
      if (fileInfo != null) {
        return fileInfo;
      }
      return null;
    }
  });


  /**
   * Field initializers run before the constructor body, so the element manager already exists when
   * it is linked back to this provider.
   */
  public PersistenceDiagramProvider() {
    myElementManager.setUmlProvider(this);
  }

  private final DiagramElementManager myElementManager = new AbstractDiagramElementManager<>() {

    @Nullable
    @Override
    public Object findInDataContext(@NotNull final DataContext dataContext) {
      return PersistenceDiagramProvider.this.findInDataContext(dataContext);
    }

    @Override
    public boolean isAcceptableAsNode(@Nullable Object o) {
      // Any non-null object is accepted as a node element.
      return o != null;
    }

    @Override
    public @Nullable String getElementTitle(Object o) {
      // Units show their long display name; nodes show a title only while their entity is still
      // valid, otherwise the title is null.
      if (o instanceof UnitInfo) {
        return getUnitDisplayName((UnitInfo<Unit, Entity, Attribute>)o, UsageViewLongNameLocation.INSTANCE);
      }
      if (o instanceof NodeInfo) {
        if (isElementValid(((NodeInfo<?,?,?>)o).entity)) {
          return PersistentObjectNameProvider.getPresentableName(((NodeInfo<?,?,?>)o).entity);
        }
      }
      return null;
    }

    @Override
    public SimpleColoredText getItemName(@Nullable Object o, @NotNull DiagramState diagramState) {
      @NlsSafe String name = null;
      if (o instanceof UnitInfo) {
        name = getUnitDisplayName((UnitInfo<Unit, Entity, Attribute>)o, UsageViewLongNameLocation.INSTANCE);
      }
      else if (o instanceof NodeInfo) {
        // Nodes show the short form of objectName, e.g. "a.b.Order" becomes "Order".
        name = PsiNameHelper.getShortClassName(((NodeInfo<Unit, Entity, Attribute>)o).objectName);
      }
      else if (o instanceof AttributeInfo) {
        name = ((AttributeInfo)o).name;
      }
      if (name != null) {
        return new SimpleColoredText(name, DEFAULT_TITLE_ATTR);
      }
      return null;
    }

    @Override
    public Object @NotNull [] getNodeItems(Object object) {
      if (!(object instanceof NodeInfo)) {
        return EMPTY_ARRAY;
      }
      NodeInfo<Unit, Entity, Attribute> nodeInfo = (NodeInfo<Unit, Entity, Attribute>)object;
      // Invalid or null entities yield no rows, so stale model elements are never queried for
      // attributes.
      if (!isElementValid(nodeInfo.entity)) {return EMPTY_ARRAY;}
      PersistenceDiagramSupport<Unit, Entity, Attribute> support = nodeInfo.myUnitInfo.mySupport;
      List<AttributeInfo<Attribute>> elements = new ArrayList<>();
      // forceIdRef makes every attribute of an embedded id class count as an id and get the id
      // icon; it is false while the entity's own attributes are processed.
      Ref<Boolean> forceIdRef = Ref.create(Boolean.FALSE);
      // The processor appends to elements, which is drained after each pass so the rows from each
      // source class can be decorated on their own.
      PairProcessor<Attribute, String> processor = (attribute, name) -> {
        AttributeInfo<Attribute> info = new AttributeInfo<>();
        info.attribute = attribute;
        info.id = support.isIdAttribute(attribute) || forceIdRef.get();
        info.name = support.getAttributeName(attribute);
        info.icon = support.getAttributeIcon(attribute, forceIdRef.get());
        PsiType psiType = support.getAttributePsiType(attribute);
        // "???" marks an attribute whose type cannot be resolved; the same marker is used in edge
        // tooltips.
        info.type = psiType == null ? "???" : psiType.getPresentableText();
        elements.add(info);
        return true;
      };
      support.processAttributes(nodeInfo.entity, processor);
      List<AttributeInfo<Attribute>> allElements = new ArrayList<>(elements);
      elements.clear();


      // embeddedEdges is filled only by refreshDataModel when merging; null means nothing was
      // merged into this node.
      if (nodeInfo.embeddedEdges != null) {
        for (com.intellij.openapi.util.Pair<EdgeType, Entity> pair : nodeInfo.embeddedEdges) {
          // Reset for every pair, so only attributes coming from an EMBEDDING_ID class are forced
          // to count as ids.
          forceIdRef.set(pair.first == EdgeType.EMBEDDING_ID);
          support.processAttributes(pair.second, processor);
          allElements.addAll(elements);

          for (AttributeInfo<Attribute> element : elements) {
            final Icon importOverlay;
            // The overlay shows where an attribute came from: embedded classes get the embedded
            // overlay, superclasses the inherited overlay, and RELATION pairs get none.
            switch (pair.first) {
              case EMBEDDING_ID:
              case EMBEDDING:
                importOverlay = JavaUltimateIcons.Javaee.EmbeddedAttributeOverlay;
                break;
              case INHERITANCE:
                importOverlay = JavaUltimateIcons.Javaee.InheritedAttributeOverlay;
                break;
              case RELATION:
                importOverlay = null;
                break;
              default:
                // Reached only if EdgeType gains a constant that this switch does not handle.
                throw new IncompatibleClassChangeError();
            }

            if (importOverlay != null) {
              // Layer 0 holds the attribute's own icon and layer 1 the overlay painted on top of
              // it.
              final LayeredIcon icon = new LayeredIcon(2);
              icon.setIcon(element.icon, 0);
              icon.setIcon(importOverlay, 1);
              element.icon = icon;
            }
          }
          elements.clear();
        }
      }

      allElements.sort((o1, o2) -> {
        // Ids map to 0 and other rows to 1, so ids sort first, with ties broken by name. E.g. "id"
        // (id), "name" and "age" sort as id, age, name.
        int idDiff = (o1.id ? 0 : 1) - (o2.id ? 0 : 1);
        if (idDiff != 0) {
          return idDiff;
        }
        return Comparing.compare(o1.name, o2.name);
      });
      return ArrayUtil.toObjectArray(allElements);
    }


    @Override
    public @Nullable SimpleColoredText getItemType(@Nullable Object o) {
      // Shows the attribute type padded with spaces in gray italic; no type text is shown when the
      // type is empty.
      if (o instanceof AttributeInfo) {
        @NlsSafe String name = ((AttributeInfo<Attribute>)o).type;
        if (StringUtil.isNotEmpty(name)) {
          return new SimpleColoredText(" " + name + " ", SimpleTextAttributes.GRAY_ITALIC_ATTRIBUTES);
        }
      }
      return null;
    }

    @Override
    public @Nullable Icon getItemIcon(@Nullable Object element, final @NotNull DiagramState presentation) {

      // Node icons come from the unit's support for the node's entity; attribute rows carry the
      // icon, possibly layered, that getNodeItems assigned.
      if (element instanceof NodeInfo<?,?,?>) {
        return ((NodeInfo<Unit, Entity, Attribute>)element).myUnitInfo.mySupport.getEntityIcon(((NodeInfo<Unit, Entity, Attribute>) element).entity);
      }
      if (element instanceof AttributeInfo) {
        return ((AttributeInfo)element).icon;
      }

      return super.getItemIcon(element, presentation);
    }

    @Nullable
    @Override
    @Nls
    public String getNodeTooltip(final Object element) {
      // Valid entities get a tooltip of the form <type name> 'Order'; invalid or null entities
      // fall through to null.
      if (element instanceof NodeInfo) {
        if(isElementValid(((NodeInfo<?,?,?>)element).entity)) {
          final Object entity = ((NodeInfo)element).entity;
          return ElementPresentationManager.getTypeNameForObject(entity) + " '" + getName((NodeInfo<Unit, Entity, Attribute>)element) + "'";
        }
      }
      if (element instanceof AttributeInfo) {
        // Attribute rows use their presentable type, or "???", as their tooltip.
        return ((AttributeInfo<Attribute>)element).type;
      }


      return null;
    }
  };

  /**
   * Created lazily, like the other managers, on first getExtras call.
   */
  private final Lazy<DiagramExtras<Object>> myExtras = LazyKt.lazyPub(() -> new DiagramExtras<>() {
    @Override
    public void uiDataSnapshot(@NotNull DataSink sink,
                               @NotNull List<DiagramNode<Object>> nodes,
                               @NotNull DiagramBuilder builder) {
      // Assumes the builder's data model is this provider's MyDataModel. Data requests are then
      // answered by the unit's support through a MyDiagram view of the builder.
      PersistenceDiagramSupport<Unit, Entity, Attribute> support =
        ((MyDataModel)builder.getDataModel()).myUnitInfo.mySupport;
      support.uiDataSnapshot(sink, new MyDiagram(builder));
    }

    @Override
    public EditEdgeHandler<Object> getEditEdgeHandler() {
      return new EditEdgeHandler<>() {
        @Override
        public boolean doEdit(DiagramEdge<Object> e, final DiagramPresentationModel presentationModel) {
          // Only persistence edges are handled; editing is delegated to the support of the source
          // node's unit, which reads the selection through MyDiagram.
          if(!(e instanceof EdgeInfo)) return false;
          EdgeInfo<Unit, Entity, Attribute> edge = (EdgeInfo<Unit, Entity, Attribute>)e;
          return ((NodeInfo<Unit, Entity, Attribute>)edge.getSource()).myUnitInfo.mySupport.processEditEdge(new MyDiagram(presentationModel.getDiagramBuilder()));
        }
      };
    }

    @Override
    public @Nullable String suggestDiagramFileName(final Object element) {
      // The suggested file name is the element title, e.g. the unit's long display name, or null
      // for invalid nodes.
      return myElementManager.getElementTitle(element);
    }
  });

  @NotNull
  @Override
  public DiagramExtras<Object> getExtras() {
    DiagramExtras<Object> extras = myExtras.getValue();
    return extras;
  }

  /**
   * Null is never valid; model elements are valid while isValid() holds, and any other non-null
   * object counts as valid.
   */
  static boolean isElementValid(final Object element) {
    return element != null && (!(element instanceof CommonModelElement) || ((CommonModelElement)element).isValid());
  }

  /**
   * Edge between two nodes. source and target hold the attribute on each side, either of which may
   * be null, and are reported to the framework as anchors.
   */
  private static class EdgeInfo<Unit, Entity, Attribute> extends DiagramEdgeBase<Object> {
    final EdgeType type;
    final Attribute source;
    final Attribute target;

    EdgeInfo(EdgeType type, NodeInfo<Unit, Entity, Attribute> sourceNode, NodeInfo<Unit, Entity, Attribute> targetNode, Attribute source, Attribute target) {
      // Arrows and labels are computed once, when the edge is created; they change only when
      // refreshDataModel builds a new edge.
      super(sourceNode, targetNode, getRelationshipInfo(type, source, target, sourceNode.myUnitInfo));
      this.type = type;
      this.source = source;
      this.target = target;
    }

    @Override
    public Object getSourceAnchor() {
      return source;
    }

    @Override
    public Object getTargetAnchor() {
      return target;
    }

    @Override
    public Color getAnchorColor() {
      return type.getColor();
    }

    @Override
    public @NotNull String getName() {
      // Falls back to an empty name when the tooltip cannot be built.
      return StringUtil.notNullize(getEdgeTip());
    }

    private @Nullable String getEdgeTip() {
      // Returns null when a non-null attribute has become invalid, so stale model elements are
      // never asked for names or types.
      if (
        (source != null && !isElementValid(source)) || (target != null && !isElementValid(target))
      ) {
        return null;
      }
      PersistenceDiagramSupport<Unit, Entity, Attribute> support =
      ((NodeInfo<Unit, Entity, Attribute>)getSource()).myUnitInfo.mySupport;
      NodeInfo<Unit, Entity, Attribute> sourceNode = (NodeInfo<Unit, Entity, Attribute>)getSource();
      NodeInfo<Unit, Entity, Attribute> targetNode = (NodeInfo<Unit, Entity, Attribute>)getTarget();
      assert sourceNode != null && targetNode != null;

      String sourcePresentation = PsiNameHelper.getShortClassName(sourceNode.objectName);
      String targetPresentation = PsiNameHelper.getShortClassName(targetNode.objectName);
      @NonNls StringBuilder builder = new StringBuilder();
      builder.append("<html><body>");
      // Embedding: "<b>Type</b> Target Source.attr". Inheritance, with source "Cat" and target
      // "Animal": "Cat <b>extends</b> Animal". Relation: the type name over a two-row table.
      switch (type) {
        case EMBEDDING:
        case EMBEDDING_ID:
          builder.append("<b>").append(support.getAttributeTypeName(source)).append("</b> ").append(targetPresentation).append(" ")
            .append(sourcePresentation).append(".").append(support.getAttributeName(source));
          break;
        case INHERITANCE:
          builder.append(sourcePresentation).append(" <b>extends</b> ").append(targetPresentation);
          break;
        case RELATION:
          builder.append("<b>").append(support.getAttributeTypeName(source)).append("</b><br>");
          builder.append("<table>");
          // The source side row comes first, then the inverse side; each row reads Name.attribute
          // and then the presentable type.
          appendRelationAttributeTipText(builder, sourcePresentation, source, support);
          appendRelationAttributeTipText(builder, targetPresentation, target, support);
          builder.append("</table>");
          break;
      }
      builder.append("</body></html>");
      return builder.toString();
    }

    private void appendRelationAttributeTipText(@NonNls StringBuilder builder,
                                                String persObjPresentation,
                                                final Attribute source,
                                                final PersistenceDiagramSupport<Unit, Entity, Attribute> support) {
      builder.append("<tr><td>");
      builder.append(persObjPresentation);
      // A null attribute leaves only the name cell in the row; a nameless attribute gets an empty
      // second cell.
      if (source != null) {
        @NlsSafe String attributeName = support.getAttributeName(source);
        if (!StringUtil.isEmpty(attributeName)) {
          PsiType psiType = support.getAttributePsiType(source);
          builder.append(".").append(attributeName);
          builder.append("</td><td align=right>").append(psiType == null ? "???" : psiType.getPresentableText()).append("</td>").append("</tr>");
        } else {
          builder.append("</td><td></td>");
        }
      }
      builder.append("</tr>");
    }

  }

  /**
   * One row of a node. The id flag drives sort order and the icon may be layered with an overlay.
   * type holds the presentable type text or "???".
   */
  static private class AttributeInfo<Attribute> {
    Attribute attribute;
    boolean id;
    Icon icon;
    String name;
    @NlsSafe String type;
  }


  /**
   * EMBEDDING_ID marks an embedded class used as the id; when it is merged, all of its attributes
   * are listed as ids.
   */
  enum EdgeType {
    RELATION,
    INHERITANCE,
    EMBEDDING,
    EMBEDDING_ID;

    Color getColor() {
      final Color color;
      switch (this) {
        case EMBEDDING:
        case EMBEDDING_ID:
          color = JBColor.GREEN.darker();
          break;
        case INHERITANCE:
          color = JBColor.RED.darker();
          break;
        case RELATION:
          color = JBColor.BLUE.darker();
          break;
        default:
          throw new IncompatibleClassChangeError();
      }
      return color;
    }
  }

  /**
   * Node for one entity; equality and hashing use only uniqueId. entity may be null when a target
   * or superclass could not be resolved.
   */
  static private class NodeInfo<Unit, Entity, Attribute> extends DiagramNodeBase<Object> {
    final Entity entity;
    final @Nls String objectName;
    final String uniqueId;
    final UnitInfo<Unit, Entity, Attribute> myUnitInfo;
    /**
     * Classes merged into this node, kept in insertion order without duplicates; null until the
     * first addEmbeddedInfo call.
     */
    Collection<com.intellij.openapi.util.Pair<EdgeType, Entity>> embeddedEdges;

    NodeInfo(PersistenceDiagramProvider provider,
             final UnitInfo<Unit, Entity, Attribute> unitInfo,
             Entity entity,
             @Nls String objectName,
             String uniqueId) {
      super(provider);
      this.myUnitInfo = unitInfo;
      assert objectName != null;
      this.entity = entity;
      this.objectName = objectName;
      this.uniqueId = uniqueId;
    }

    public void addEmbeddedInfo(final EdgeType type, final Entity e) {
      // Null entities are ignored, so embeddedEdges never holds a pair with a null entity.
      if (e == null) return;
      if (embeddedEdges == null) {
        embeddedEdges = new LinkedHashSet<>();
      }
      embeddedEdges.add(com.intellij.openapi.util.Pair.create(type, e));
    }

    @Override
    public @Nullable String getTooltip() {
      // The full objectName is the tooltip; MyDataModel.getNodeName also uses it as the node name.
      return objectName;
    }

    @Override
    public @Nullable Icon getIcon() {
      return entity == null ? null : myUnitInfo.mySupport.getEntityIcon(entity);
    }

    @Override
    public @NotNull Object getIdentifyingElement() {
      return this;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      NodeInfo<?, ?, ?> nodeInfo = (NodeInfo<?, ?, ?>)o;
      return Objects.equals(uniqueId, nodeInfo.uniqueId);
    }

    @Override
    public int hashCode() {
      return Objects.hash(uniqueId);
    }
  }

  /**
   * Pairs a unit with the support that understands it, so nodes, edges and MyDiagram can reach
   * that support.
   */
  protected static class UnitInfo<Unit, Entity, Attribute> {
    public final PersistenceDiagramSupport<Unit, Entity, Attribute> mySupport;
    public final Unit myUnit;

    public UnitInfo(final PersistenceDiagramSupport<Unit, Entity, Attribute> support, final Unit unit) {
      mySupport = support;
      myUnit = unit;
    }
  }

  /**
   * Diagram data for one unit; refreshDataModel rebuilds all nodes and edges from scratch on each
   * call.
   */
  private class MyDataModel extends DiagramDataModel<Object> {
    /**
     * Stands in for an empty name and for a null entity when unique ids are built.
     */
    @NlsSafe static final String NULL = "null";
    private final UnitInfo<Unit, Entity, Attribute> myUnitInfo;


    MyDataModel(final Project project,
                     final Object element,
                     final DiagramPresentationModel presentationModel,
                final PersistenceDiagramProvider<Unit, Entity, Attribute> provider) {
      super(project, provider);
      myPresentationModel = presentationModel;
      myUnitInfo = (UnitInfo<Unit,Entity, Attribute>)element;

    }

    @Override
    public @NotNull PersistenceDiagramProvider<Unit, Entity, Attribute> getProvider() {
      return (PersistenceDiagramProvider) super.getProvider();
    }

    /**
     * Keyed by uniqueId; createPersistentObjectVertex reuses existing entries, so each id maps to
     * exactly one node.
     */
    private final Map<String, NodeInfo<Unit, Entity, Attribute>> myNodes = new HashMap<>();
    private final Collection<DiagramEdge<Object>> myEdges = new HashSet<>();

    @Override
    public @NotNull Collection<NodeInfo<Unit, Entity, Attribute>> getNodes() {
      return myNodes.values();
    }

    @Override
    public @NotNull Collection<DiagramEdge<Object>> getEdges() {
      return myEdges;
    }

    @Override
    public @NotNull String getNodeName(@NotNull DiagramNode<Object> node) {
      return StringUtil.notNullize(node.getTooltip());
    }

    /**
     * Delegates creation to the support under runWithUndo and returns null; any new edge appears
     * only through the data reload that runWithUndo triggers.
     */
    @Override
    public @Nullable DiagramEdge<Object> createEdge(@NotNull final DiagramNode<Object> from, @NotNull final DiagramNode<Object> to) {
      DiagramBuilder builder = (DiagramBuilder)myPresentationModel.getGraphBuilder();
      runWithUndo(builder, () -> myUnitInfo.mySupport.processCreateEdge(new MyDiagram(builder),
                                                                        ((NodeInfo<Unit, Entity, Attribute>)from).entity,
                                                                        ((NodeInfo<Unit, Entity, Attribute>)to).entity));
      return null;
    }

    private final DiagramPresentationModel myPresentationModel;

    @Override
    public DiagramNode<Object> addElement(Object element) {
      // Elements cannot be added directly; the node set comes only from refreshDataModel.
      return null;
    }

    @Override
    public void refreshDataModel() {
      DiagramBuilder builder = getBuilder();
      DiagramCategory[] categories = Objects.requireNonNull(builder.getDataModel().getNodeContentManager()).getEnabledCategories();
      // When the embeddables category is disabled, embedded classes are folded into their owner
      // node; when the superclasses category is disabled, superclasses are folded in the same way.
      boolean mergeEmbedded = !ArrayUtil.contains(Holder.myDiagramCategories[1], categories);
      boolean mergeInherited = !ArrayUtil.contains(Holder.myDiagramCategories[2], categories);
      myNodes.clear();
      myEdges.clear();
      // visitedSupers is shared by the embedded and super processors and cleared after each root
      // entity. Each root gets its own merged classes, but within one root a class is walked only
      // once, which also ends cycles.
      Set<Object> visitedSupers = new HashSet<>();
      PersistenceDiagramSupport<Unit, Entity, Attribute> support = myUnitInfo.mySupport;
      try {
        try (
          AccessToken ignore = SlowOperations.knownIssue("IJPL-159842")
        ) {
          // Paired with finishDataModelUpdate in the outer finally, so the support is told the
          // update ended even if the walk throws.
          support.startDataModelUpdate(myUnitInfo.myUnit);
        }
        // Keyed by (entity, attribute) so each relation yields one edge. When an attribute has an
        // inverse, the inverse side is marked too, so walking the target entity later adds no
        // second edge.
        final Set<com.intellij.openapi.util.Pair<Entity, Attribute>> visitedAttr = new HashSet<>();
        final Ref<PersistenceDiagramProvider.NodeInfo<Unit, Entity, Attribute>> currentVertex =
          new Ref<>();
        // For each relation attribute of the current entity, creates or reuses the target node and
        // adds a RELATION edge from the current node. Attributes without a target add nothing.
        PairProcessor<Attribute, String> relProcessor = (attribute, name) -> {
          if (!visitedAttr.add(com.intellij.openapi.util.Pair.<Entity, Attribute>create(currentVertex.get().entity, attribute))) {
            return true;
          }
          Entity entity = support.getAttributeTarget(attribute);
          if (entity != null) {
            NodeInfo<Unit, Entity, Attribute> target = createPersistentObjectVertex(entity, name, support);
            Attribute inverse = support.getInverseSideAttribute(attribute);
            addEdge(new EdgeInfo<>(EdgeType.RELATION, currentVertex.get(), target, attribute, inverse));
            if(inverse != null) {
              visitedAttr.add(com.intellij.openapi.util.Pair.<Entity, Attribute>create(entity, inverse));
            }
          }
          return true;
        };
        // When merging and the superclass is non-null, records it on the current node and walks
        // its relations as if they were the current entity's, returning true. Otherwise, including
        // for a null superclass, adds a separate node and an INHERITANCE edge and returns false.
        PairProcessor<Entity, String> superProcessor = (final Entity the, final  String name) -> {
          if (mergeInherited && the != null) {
            currentVertex.get().addEmbeddedInfo(EdgeType.INHERITANCE, the);
            if (visitedSupers.add(the)) {
              support.processRelated(the, relProcessor);
            }
            return true;
          } else {
            NodeInfo<Unit, Entity, Attribute> target = createPersistentObjectVertex(the, name, support);
            final EdgeInfo<Unit, Entity, Attribute> super2SubEdge =
              new EdgeInfo<>(EdgeType.INHERITANCE, currentVertex.get(), target, null, null);
            addEdge(super2SubEdge);
            return false;
          }
        };

        // An anonymous class rather than a lambda, so it can pass itself to processEmbedded and
        // reach embeddables nested inside embeddables.
        PairProcessor<Attribute, String> embeddedProcessor = new PairProcessor<Attribute, String>() {
          @Override
          public boolean process(final Attribute e1, final String name) {
            Entity entity = support.getAttributeTarget(e1);
            // The edge type depends on whether the attribute holding the embedded class is an id
            // attribute.
            final EdgeType type = support.isIdAttribute(e1) ? EdgeType.EMBEDDING_ID : EdgeType.EMBEDDING;
            if (mergeEmbedded && entity != null) {
              currentVertex.get().addEmbeddedInfo(type, entity);
              if (visitedSupers.add(entity)) {
                support.processEmbedded(entity, this);
                support.processRelated(entity, relProcessor);
              }
              return true;
            } else {
              // Without merging, or when the target is null, the embeddable gets its own node,
              // possibly a red null-entity node, plus an edge from the owner.
              final NodeInfo<Unit, Entity, Attribute> embeddableVertex = createPersistentObjectVertex(entity, name, support);
              final EdgeInfo<Unit, Entity, Attribute> embedding2embeddable = new EdgeInfo<>(type, currentVertex.get(), embeddableVertex, e1, null);
              addEdge(embedding2embeddable);
              return true;
            }
          }
        };
        try (
          AccessToken ignore = SlowOperations.knownIssue("IDEA-348594")
        ) {
          // For each entity, its node becomes currentVertex and relations, embeddeds and
          // superclasses are processed in that order. All three processors attach their results to
          // currentVertex.
          support.processEntities((the, name) -> {
            if (mergeInherited && the instanceof PersistentSuperclass) {
            }
            currentVertex.set(createPersistentObjectVertex(the, name, support));
            support.processRelated(the, relProcessor);
            support.processEmbedded(the, embeddedProcessor);
            support.processSuper(the, superProcessor);
            // Clearing here lets the next entity merge the same embedded or super classes again
            // into its own node.
            visitedSupers.clear();
            return true;
          }, !mergeInherited, !mergeEmbedded);
        }
      } finally {
        support.finishDataModelUpdate();
      }
    }

    private NodeInfo<Unit, Entity, Attribute> createPersistentObjectVertex(final @Nullable Entity object,
                                                                           @NlsSafe String _name,
                                                                           PersistenceDiagramSupport<Unit, Entity, Attribute> support) {
      // Empty names become "null". The id is the short name, '#', and the support's id, e.g.
      // "a.b.Order" with id "42" gives "Order#42", and a null entity gives "Order#null".
      final String name = StringUtil.isEmpty(_name)?NULL:_name;
      @NlsSafe String shortName = PsiNameHelper.getShortClassName(name);
      String uniqueId = shortName + "#" + (object == null ? NULL : support.getUniqueId(object));

      // Reuse keeps one node per id, so a target reached from many entities shares a node, and
      // that node is reused when the entity is walked itself.
      final NodeInfo<Unit, Entity, Attribute> existing = myNodes.get(uniqueId);
      if (existing != null) {
        return existing;
      }
      NodeInfo<Unit, Entity, Attribute> node = new NodeInfo<>(getProvider(), myUnitInfo, object, name, uniqueId);
      addNode(node);
      return node;
    }

    private void addEdge(EdgeInfo<Unit, Entity, Attribute> edge) {
      myEdges.add(edge);
    }

    private void addNode(NodeInfo<Unit, Entity, Attribute> po) {
      // Called only after a lookup miss, so put should never replace an entry; if it does, the
      // AssertionError names the id.
      boolean replaced = myNodes.put(po.uniqueId, po) != null;
      if (replaced) {
        throw new AssertionError("duplicate node: " + po.uniqueId);
      }
    }

    @Override
    public @NotNull ModificationTracker getModificationTracker() {
      // The diagram tracks changes through the support's tracker for this unit.
      return myUnitInfo.mySupport.getModificationTracker(myUnitInfo.myUnit);
    }

    @Override
    public void dispose() {

    }
  }

  /**
   * Inheritance gets a white delta at the target end, where the superclass is; embeddings get a
   * diamond at the source end, where the owner is. Relations get arrows and multiplicity labels.
   */
  private static <Unit, Entity, Attribute> DiagramRelationshipInfoAdapter getRelationshipInfo(EdgeType type, Attribute source, Attribute target,
                                                                                              UnitInfo<Unit, Entity, Attribute> unitInfo) {
    DiagramRelationshipInfoAdapter info;
    switch (type) {
      case INHERITANCE:
        info =
          new DiagramRelationshipInfoAdapter.Builder()
            .setName(type.name())
            .setTargetArrow(DiagramRelationshipInfo.WHITE_DELTA)
            .create();
        break;
      case RELATION:
        PersistenceDiagramSupport<Unit, Entity, Attribute> support = unitInfo.mySupport;
        // A side counts as navigable when its attribute is valid and named; the arrow for a
        // navigable side is drawn at the opposite end.
        boolean sourceArrow = isElementValid(source) && StringUtil.isNotEmpty(support.getAttributeName(source));
        boolean targetArrow = isElementValid(target) && StringUtil.isNotEmpty(support.getAttributeName(target));
        // startLabel is placed at the target end. endLabel, placed at the source end, comes from
        // the inverse attribute when there is one, otherwise from the source attribute with the
        // flag set to true.
        @NlsSafe String startLabel = support.getAttributeMultiplicityLabel(source, target, false);
        @NlsSafe String endLabel = target != null ?
                                   support.getAttributeMultiplicityLabel(target, source, false) :
                                   support.getAttributeMultiplicityLabel(source, target, true);
        info = new DiagramRelationshipInfoAdapter.Builder()
          .setName(type.name())
          .setSourceArrow(targetArrow ? DiagramRelationshipInfo.STANDARD : DiagramRelationshipInfo.NONE)
          .setTargetArrow(sourceArrow ? DiagramRelationshipInfo.STANDARD : DiagramRelationshipInfo.NONE)
          .setUpperSourceLabel(endLabel)
          .setUpperTargetLabel(startLabel)
          .create();
        break;
      case EMBEDDING:
      case EMBEDDING_ID:
        info = new DiagramRelationshipInfoAdapter.Builder().setName(type.name()).setSourceArrow(DiagramRelationshipInfo.DIAMOND).create();
        break;
      default:
        throw new IncompatibleClassChangeError();
    }
    return info;
  }

  /**
   * View of one diagram builder given to the support: its project, unit, selection, and a way to
   * select an entity.
   */
  private class MyDiagram implements PersistenceDiagram<Unit, Entity, Attribute> {
    private final DiagramBuilder myBuilder;


    MyDiagram(DiagramBuilder builder) {
      this.myBuilder = builder;
    }

    @Override
    public @NotNull Project getProject() {
      return myBuilder.getProject();
    }

    @NotNull
    @Override
    public Unit getUnit() {
      return ((MyDataModel)myBuilder.getDataModel()).myUnitInfo.myUnit;
    }

    @Nullable
    @Override
    public Entity getSelectedEntity() {
      final Ref<Entity> result = new Ref<>();
      // The processor returns false to stop after the first selected node, so the result is that
      // node's entity, or null when nothing is selected.
      processSelectedNodesInner((entity, name) -> {
        result.set(entity);
        return false;
      });
      return result.get();
    }

    @Nullable
    @Override
    public Attribute getSelectedAttribute() {
      final Ref<Attribute> result = new Ref<>();
      // Takes only the first reported attribute; null when there is none.
      processSelectedEdges((entity, attribute) -> {
        result.set(attribute);
        return false;
      });
      return result.get();
    }

    @Override
    public boolean processSelectedNodes(PairProcessor<Entity, String> processor) {
      // While an attribute row is the current value, no node is visited and true is returned.
      final Object current = DiagramNodeEditingManager.getInstance().getCurrentValue();
      if (current instanceof AttributeInfo) {
        return true;
      }
      return processSelectedNodesInner(processor);
    }

    private boolean processSelectedNodesInner(final PairProcessor<Entity, String> processor) {
      for (final Node n : GraphSelectionService.getInstance().getSelectedNodes(myBuilder.getGraph())) {
        final Object object = myBuilder.getNodeObject(n);
        // Selected graph nodes without a NodeInfo are skipped; a false from the processor stops
        // the loop and is returned.
        if (!(object instanceof NodeInfo)) continue;
        if (!processor.process(((NodeInfo<Unit, Entity, Attribute>)object).entity,
                               ((NodeInfo<Unit, Entity, Attribute>)object).objectName)) return false;
      }
      return true;
    }

    @Override
    public boolean processSelectedEdges(PairProcessor<Entity, Attribute> processor) {
      final Object current = DiagramNodeEditingManager.getInstance().getCurrentValue();
      // When an attribute row is current, only that attribute is reported, paired with the first
      // selected node's entity, and selected edges are ignored. The cast assumes attributes are
      // model elements.
      if (current instanceof AttributeInfo) {
        @SuppressWarnings("unchecked") AttributeInfo<Attribute> info = (AttributeInfo<Attribute>)current;
        final Attribute attribute = info.attribute;
        CommonModelElement cme = (CommonModelElement)attribute;
        cme.getIdentifyingPsiElement();
        return processor.process(getSelectedEntity(), info.attribute);
      }

      // Otherwise each selected persistence edge reports its source node's entity and source
      // attribute, until the processor returns false.
      for (final Edge e : GraphSelectionService.getInstance().getSelectedEdges(myBuilder.getGraph())) {
        final Object object = myBuilder.getEdgeObject(e);
        if (!(object instanceof EdgeInfo)) continue;
        if (!processor.process(((NodeInfo<Unit, Entity, Attribute>)((EdgeInfo)object).getSource()).entity, ((EdgeInfo<Unit, Entity, Attribute>)object).source))
          return false;
      }
      return true;

    }

    @Override
    public void selectEntity(final Entity entity) {
      final Collection<NodeInfo<Unit, Entity, Attribute>> nodes = ((MyDataModel)myBuilder.getDataModel()).getNodes();
      for (final NodeInfo<Unit, Entity, Attribute> node : nodes) {
        // Entities are compared by identity, and only the first matching node is selected.
        if (node.entity == entity) {
          DiagramSelectionService.getInstance().setSelected(myBuilder, node, true);
          break;
        }
      }
    }
  }

}
