/*
 * ORMLite maps each instance to one row of tblWalklist, keyed by list_id; the package-private
 * no-argument constructor lets ORMLite create instances when reading rows.
 */
package com.belnodor.cyrusmobile.data.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tblWalklist")
public class TableWalklist {

  @DatabaseField(id = true)
  private String list_id;
  @DatabaseField
  private String description;
  @DatabaseField
  private int voter_total;
  @DatabaseField
  private int household_total;
  @DatabaseField
  private String routed;
  @DatabaseField()
  private int survey_id;

  TableWalklist() {
    // needed by ORMLite
  }

}
