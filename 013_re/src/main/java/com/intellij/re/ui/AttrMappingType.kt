package com.intellij.re.ui

/** How the columns dialog maps a column (or a group of them). */
enum class AttrMappingType { Basic, Enum, OneToOne, ManyToOne, OneToMany, Collection, Nested, Embedded, EmbeddedId, IdClass, Todo }
