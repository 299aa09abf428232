// Stand-in for the database plugin's column type: its name, length, precision and scale.
package com.intellij.database.model;

public record DataType(String typeName, int getLength, int getPrecision, int getScale) {
}
