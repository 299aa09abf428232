/*
 * Finds or creates the Java class behind a new persistent object, then gets or creates its model
 * object in a persistence unit. ensureClass first looks for the class in the Java files of a
 * directory. If the class exists, it adds the requested annotation only when that annotation is
 * missing; if not, it writes a new one-class file from text. The subclass's getOrCreateModelObject
 * then binds that class to the unit, and ofItsKind makes sure a JAM-backed persistent object has
 * its annotation element. The nested actions hold a directory/name pair and a unit given by
 * setTarget, and MyListenerAction reads that pair with no null check, so setTarget has to come
 * before addAffectedElements or invokeAction.
 */
package com.intellij.jpa.model.manipulators;

import com.intellij.jam.reflect.JamClassMeta;
import com.intellij.jpa.model.annotations.mapping.PersistentObjectImpl;
import com.intellij.openapi.util.Pair;
import com.intellij.persistence.model.PersistenceMappings;
import com.intellij.persistence.model.PersistencePackage;
import com.intellij.persistence.model.manipulators.PersistenceAction;
import com.intellij.persistence.model.manipulators.PersistenceMappingsManipulator;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiJavaFile;
import com.intellij.psi.PsiNameHelper;
import com.intellij.openapi.util.text.StringUtil;

import javax.swing.Icon;
import java.util.Collection;

/** Base of the manipulators of mappings: creates the Java class of a new persistent object in a folder, and its model object. */
public abstract class MappingsManipulatorBase<T extends PersistenceMappings> implements PersistenceMappingsManipulator<T> {
  private final T myTarget;

  protected MappingsManipulatorBase(T target) {
    myTarget = target;
  }

  @Override
  public T getManipulatorTarget() {
    return myTarget;
  }

  /** The class [qualifiedName] names when a file of [directory] declares it. */
  public static PsiClass getExistingClass(String qualifiedName, PsiDirectory directory) {
    // A null directory gives null, so getTargetElement falls back to a class made in memory.
    if (directory == null) return null;
    for (PsiFile file : directory.getFiles()) {
      // Only Java files are searched, and getFiles lists the directory's own files only, so
      // subdirectories are not visited.
      if (!(file instanceof PsiJavaFile javaFile)) continue;
      for (PsiClass aClass : javaFile.getClasses()) {
        // The first class whose qualified name equals the given one wins; qualifiedName itself
        // must not be null, since equals is called on it.
        if (qualifiedName.equals(aClass.getQualifiedName())) return aClass;
      }
    }
    return null;
  }

  /** The class [qualifiedName] in [directory], written with the annotation [annotationFqn] when it is missing. */
  protected static PsiClass ensureClass(PsiDirectory directory, String qualifiedName, String annotationFqn) {
    PsiClass existing = getExistingClass(qualifiedName, directory);
    if (existing != null) {
      // The annotation is added only when absent, so repeated calls never add it twice; a null
      // annotationFqn leaves an existing class as it is.
      if (annotationFqn != null && existing.getAnnotation(annotationFqn) == null) existing.getModifierList().addAnnotation(annotationFqn);
      return existing;
    }
    // For "a.b.Order" this gives package "a.b" and short name "Order"; a name with no dot gives an
    // empty package, and then no package statement is written.
    String packageName = StringUtil.getPackageName(qualifiedName);
    String shortName = PsiNameHelper.getShortClassName(qualifiedName);
    String text = (packageName.isEmpty() ? "" : "package " + packageName + ";\n\n") + (annotationFqn == null ? "" : "@" + annotationFqn + "\n") +
                  "public class " + shortName + " {\n}\n";
    // The file is named after the short class name, and the element that add returns (the one
    // placed in the directory) is the one cast and read.
    PsiElement file = directory.add(PsiFileFactory.getInstance(directory.getProject()).createFileFromText(shortName + ".java", text));
    // The generated text declares exactly one class, so index 0 is that class.
    return ((PsiJavaFile)file).getClasses()[0];
  }

  protected <V> V addPersistentObject(PsiDirectory directory, PersistencePackage unit, Class<V> modelClass, JamClassMeta<?> meta,
                                      String qualifiedName, String annotationFqn) {
    // The class is made or found first, so the model object is always bound to a class that
    // exists; ofItsKind then runs on the result.
    return ofItsKind(getOrCreateModelObject(unit, modelClass, meta, ensureClass(directory, qualifiedName, annotationFqn)));
  }

  /** Adds the object that [pair] (a folder and a qualified class name) names to [unit]; returns the model object and its class. */
  public <V> Pair<V, PsiClass> addPersistentObject(PersistencePackage unit, Class<V> modelClass, JamClassMeta<?> meta, Pair<?, ?> pair,
                                                   String annotationFqn) {
    // The pair's first element must be a PsiDirectory and its second a String, or these casts
    // throw ClassCastException.
    PsiClass psiClass = ensureClass((PsiDirectory)pair.getFirst(), (String)pair.getSecond(), annotationFqn);
    // Both the model object and the class are returned so that invokeAction can report the class
    // as the created element.
    return Pair.create(ofItsKind(getOrCreateModelObject(unit, modelClass, meta, psiClass)), psiClass);
  }

  /** [object] with its class made the kind its meta names: a persistent object's class written with no annotation gets its own. */
  private static <V> V ofItsKind(V object) {
    // Only PersistentObjectImpl instances are touched; any other model object is returned
    // unchanged.
    if (object instanceof PersistentObjectImpl persistent) persistent.getAnnotationRef().ensurePsiElementExists();
    return object;
  }

  /**
   * Called with a class that ensureClass has already found or written into the directory.
   */
  protected abstract <V> V getOrCreateModelObject(PersistencePackage unit, Class<V> modelClass, JamClassMeta<?> meta, PsiClass value);

  /** An action that creates a persistent class of one kind; [setTarget] gives its folder, name and unit. */
  protected abstract static class MyObjectAction<V> implements PersistenceAction {
    private final MappingsManipulatorBase<?> myManipulator;
    private final String myActionName;
    private final Icon myIcon;
    private final String myType;
    protected final Class<V> myClazz;
    protected final JamClassMeta<?> myJamMeta;
    /**
     * Null until setTarget stores the directory and the qualified name.
     */
    protected Pair<?, ?> myPair;
    protected PersistencePackage myUnit;

    protected MyObjectAction(MappingsManipulatorBase<?> manipulator, String actionName, Icon icon, Class<V> clazz, JamClassMeta<?> jamMeta,
                             String type) {
      myManipulator = manipulator;
      myActionName = actionName;
      myIcon = icon;
      myClazz = clazz;
      myJamMeta = jamMeta;
      myType = type;
    }

    /** The class to create: [qualifiedName] in [directory], listed in [unit]. */
    public void setTarget(PsiDirectory directory, String qualifiedName, PersistencePackage unit) {
      myPair = Pair.create(directory, qualifiedName);
      myUnit = unit;
    }

    public MappingsManipulatorBase getManipulator() {
      return myManipulator;
    }

    @Override
    public String getActionName() {
      return myActionName;
    }

    public Icon getIcon() {
      return myIcon;
    }

    public String getType() {
      return myType;
    }

    protected abstract PsiElement getTargetElement();

    protected abstract Pair<V, PsiClass> createClassAndModelObject();

    @Override
    public void addAffectedElements(Collection<PsiElement> elements) {
      PsiElement target = getTargetElement();
      // A class built by the element factory in getTargetElement is not physical, so a class not
      // yet written adds nothing here.
      if (target != null && target.isPhysical() && target.getContainingFile() != null) elements.add(target);
    }

    @Override
    public void invokeAction(Collection<PsiElement> result) {
      Pair<V, PsiClass> created = createClassAndModelObject();
      // Only the created class is reported; a null pair or a null class adds nothing to result.
      if (created != null && created.getSecond() != null) result.add(created.getSecond());
    }
  }

  /** An action that creates an entity listener class (no annotation marks it). */
  protected static class MyListenerAction<V> extends MyObjectAction<V> {
    protected MyListenerAction(MappingsManipulatorBase<?> manipulator, String actionName, Icon icon, Class<V> clazz, JamClassMeta<?> jamMeta,
                               String type) {
      super(manipulator, actionName, icon, clazz, jamMeta, type);
    }

    @Override
    protected PsiElement getTargetElement() {
      // The existing class if the directory holds one, else a class with the short name made in
      // memory and attached to no file.
      PsiClass existing = getExistingClass((String)myPair.getSecond(), (PsiDirectory)myPair.getFirst());
      return existing != null ? existing : JavaPsiFacade.getInstance(((PsiDirectory)myPair.getFirst()).getProject()).getElementFactory()
        .createClass(PsiNameHelper.getShortClassName((String)myPair.getSecond()));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Pair<V, PsiClass> createClassAndModelObject() {
      // A null annotation means listener classes are written with no annotation; getManipulator
      // returns a raw type, hence the unchecked warning.
      return getManipulator().addPersistentObject(myUnit, myClazz, myJamMeta, myPair, null);
    }
  }
}
