/*
 * Suggests entity class names and candidate parent classes for tables being reverse-engineered
 * into JPA entities. generateClassName turns a table name into a Java class identifier and
 * unpluralizes it when the project setting asks for it. getAppropriateParents picks a filter from
 * the shape of the table's id attributes: none, one simple, one embedded, or several.
 * getFilteredEntities then runs that filter over every wrapped entity inside one read action and
 * wraps each match as a CustomJpaOrmEntity. checkTypesCompatibility judges type matches by
 * comparing an attribute's type with the "sqlType" stored on the database-side attribute.
 */
package com.intellij.re.orm

import com.intellij.jpa.jpb.model.backend.ed.indexing.EntitySearch
import com.intellij.jpa.jpb.model.config.JpaPluginProjectConfig
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.model.Entity
import com.intellij.jpa.jpb.model.model.EntityAttribute
import com.intellij.jpa.jpb.model.model.EntityModel
import com.intellij.jpa.jpb.model.orm.jpa.AbstractJpaOrmProvider
import com.intellij.jpa.jpb.model.orm.jpa.model.CustomJpaOrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.re.ReverseEngineeringHelper
import com.intellij.re.util.isCompatibleToType

import java.util.function.Predicate

open class JpaOrmReInfoProvider : AbstractJpaOrmProvider, OrmReInfoProvider {
    override fun generateClassName(project: Project, tableName: String): String? {
        // Only the first character is upper-cased before identifier conversion, so "orders"
        // becomes "Orders" and, with unpluralizing on, "Order".
        val name = tableName[0].uppercaseChar() + tableName.substring(1)
        var className = ReverseEngineeringHelper.convertToJavaIdentifier(
            project,
            name,
            ReverseEngineeringHelper.IdentifierType.CLASS,
        )
        if (className != null && JpaPluginProjectConfig.getInstance(project).state.unpluralizeTableName) {
            val unpluralizedClassName: String? = StringUtil.unpluralize((className))
            // If unpluralizing returns null or an empty string, the converted name is kept
            // unchanged.
            if (StringUtil.isNotEmpty(unpluralizedClassName)) {
                className = unpluralizedClassName
            }
        }

        return className
    }

    override suspend fun getAppropriateParents(
        project: Project,
        idAttributes: List<EntityAttribute>,
        dbType: DbType?,
    ): List<OrmEntity> {
        return when {
            // With no id columns, any mapped superclass qualifies, whatever id it declares.
            idAttributes.isEmpty() -> {
                getFilteredEntities(project) { it.isMappedSuperclass }
            }

            // For a single simple id, a mapped superclass qualifies if its id type is compatible
            // with the column's SQL type. A superclass with no id also qualifies through the "?:
            // true" fallback.
            idAttributes.size == 1 && idAttributes.first().type !is EntityModel -> {
                val dbIdAttr = idAttributes.first()
                getFilteredEntities(project) {
                    ReadAction.compute<Boolean, Throwable> {
                        it.isMappedSuperclass && (it.idAttributeOrNull?.let { idAttribute ->
                            checkTypesCompatibility(idAttribute, dbIdAttr, dbType, project)
                        } ?: true)
                    }
                }
            }

            // For a single embedded id, the parent's id must be an entity type whose attributes
            // pair up with the embedded attributes by physical column name and compatible type.
            idAttributes.size == 1 && idAttributes.first().type is EntityModel -> {
                val dbIdAttr = idAttributes.first()
                val embIdAttrs = (dbIdAttr.type as EntityModel).getAllAttributes()
                getFilteredEntities(project) {
                    when {
                        !it.isMappedSuperclass -> false
                        else -> {
                            // This labelled return ends only the filter lambda, accepting a mapped
                            // superclass that declares no id.
                            val parentId = it.idAttributeOrNull?: return@getFilteredEntities true
                            // A parent id that is not an entity type cannot match an embedded id,
                            // so the parent is rejected.
                            val parentIdClass = parentId.type as? Entity ?: return@getFilteredEntities false
                            val parentEmbAttrs = parentIdClass.getAllAttributes()
                            // Sizes must be equal. Each parent attribute then needs some embedded
                            // attribute with the same column and a compatible type. The any/all
                            // pairing does not require the matches to be one-to-one.
                            if (parentEmbAttrs.size == embIdAttrs.size) {
                                parentEmbAttrs.all { parentAttr ->
                                    embIdAttrs.any { embAttr ->
                                        ReadAction.compute<Boolean, Throwable> {
                                            if (embAttr.getColumnPhysical() == parentAttr.getColumnPhysical()) {
                                                checkTypesCompatibility(parentAttr, embAttr, dbType, project)
                                            } else {
                                                false
                                            }
                                        }
                                    }
                                }
                            } else {
                                false
                            }
                        }
                    }
                }
            }

            else -> {
                // With several id attributes, only mapped superclasses without any id qualify.
                getFilteredEntities(project) {
                    it.isMappedSuperclass && it.idAttributeOrNull == null
                }
            }
        }
    }

    /**
     * The SQL type comes from attributeWithSql's "sqlType" property; when that property is absent,
     * null is passed on to isCompatibleToType.
     */
    private fun checkTypesCompatibility(attribute: EntityAttribute, attributeWithSql: EntityAttribute, dbType: DbType?, project: Project): Boolean {
        return isCompatibleToType(attribute.type, attributeWithSql.additionalProperties["sqlType"]?.toString(), dbType, project)
    }

    /**
     * The filter is called inside the read action, so predicates may read PSI-backed entity data.
     */
    protected suspend fun getFilteredEntities(project: Project, filter: Predicate<Entity>): List<OrmEntity> {
        return readAction {
            val entitySearch: EntitySearch = EntitySearch.getInstance(project)
            val allWrapEntities = entitySearch.allWrapEntities

            return@readAction allWrapEntities
                .asSequence()
                .filter { filter.test(it) }
                .map { e -> CustomJpaOrmEntity(e) }
                .toList()
        }
    }

}
