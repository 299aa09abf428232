// Stand-in for the persistence framework's model validator.
package com.intellij.persistence.model.validators;

import com.intellij.persistence.model.PersistentRelationshipAttribute;

public interface ModelValidator {
  /** What is wrong between a relationship and its opposite side, or null. */
  String getRelationshipProblem(PersistentRelationshipAttribute source, PersistentRelationshipAttribute target);
}
