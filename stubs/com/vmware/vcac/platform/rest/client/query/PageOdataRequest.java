// Stand-in for the platform library's PageOdataRequest.
package com.vmware.vcac.platform.rest.client.query;

public class PageOdataRequest {

   private final String queryString;

   private PageOdataRequest(String queryString) {
      this.queryString = queryString;
   }

   public static PageOdataRequest page(int page, int limit, OdataQuery query) {
      return new PageOdataRequest("page=" + page + "&limit=" + limit + "&$filter=" + query);
   }

   public String getQueryString() {
      return queryString;
   }
}
