// Stand-in for the database plugin's data source of this machine: its name, id, URL and introspected tables.
package com.intellij.database.dataSource;

import com.intellij.database.model.DasTable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LocalDataSource {
  private final String name;
  private final String uniqueId = UUID.randomUUID().toString();
  private final String url;
  private final List<DasTable> tables = new ArrayList<>();
  private int synchronizations;

  public LocalDataSource(String name, String url) {
    this.name = name;
    this.url = url;
  }

  public String getName() {
    return name;
  }

  public String getUniqueId() {
    return uniqueId;
  }

  public String getUrl() {
    return url;
  }

  public List<DasTable> getTables() {
    return tables;
  }

  /** How often the model was synchronized with the database. */
  public int getSynchronizations() {
    return synchronizations;
  }

  public void synchronized_() {
    synchronizations++;
  }
}
