/*
 * Eight constants naming sync outcomes, with ordinals in declaration order.
 */
package app.valvavan;

public enum SyncResult {

  connection,
  parse,
  exportpub,
  general,
  noerror,
  prepare,
  notFound,
  empty,

}
