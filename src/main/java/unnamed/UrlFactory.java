/*
 * Builds request URLs from a RequestType's base URL plus query parameters, appended in call order.
 */
package unnamed;

public class UrlFactory
{
    public static UrlBuilder newBuilder(RequestType type)
    {
        return new UrlBuilder(type.getBaseUrl());
    }

    public static class UrlBuilder
    {
        private String baseUrl;
        private String query;

        public UrlBuilder(String baseUrl)
        {
            this.baseUrl = baseUrl;
        }

        public UrlBuilder appendParam(String key, long value)
        {
            return appendParam(key, Long.toString(value));
        }

        /**
         * The first parameter starts the query with "?" and later ones use "&". For example,
         * appendParam("a", 1) then appendParam("b", "x") gives "?a=1&b=x"; keys and values are
         * joined exactly as given.
         */
        public UrlBuilder appendParam(String key, String value)
        {
            if (query == null || query.length() == 0)
            {
                query = "?" + key + "=" + value;
            }
            else
            {
                query += "&" + key + "=" + value;
            }

            return this;
        }

        public String build()
        {
            // With no parameters, the base URL is returned alone.
            return baseUrl + (query == null ? "" : query);
        }
    }
}
