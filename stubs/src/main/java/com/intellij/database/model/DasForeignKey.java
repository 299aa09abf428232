// Stand-in for the database plugin's foreign key: its columns and the columns of the table they reference.
package com.intellij.database.model;

import java.util.List;

public record DasForeignKey(String name, List<String> columns, String refTableName, List<String> refColumns) {
}
