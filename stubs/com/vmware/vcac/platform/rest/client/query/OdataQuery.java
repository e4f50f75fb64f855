// Stand-in for the platform library's OdataQuery.
package com.vmware.vcac.platform.rest.client.query;

import java.util.StringJoiner;

public class OdataQuery {

   private final StringJoiner filters = new StringJoiner(" and ");

   public static OdataQuery query() {
      return new OdataQuery();
   }

   public OdataQuery addFilter(FilterParam filter) {
      filters.add(filter.toString());
      return this;
   }

   @Override
   public String toString() {
      return filters.toString();
   }
}
