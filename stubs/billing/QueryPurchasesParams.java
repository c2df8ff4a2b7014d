// Stand-in for the Google Play Billing library's purchases-query parameters, under the name the
// app uses. The stand-in holds in-app purchases only, so the product type is not kept.
package billing;

public final class QueryPurchasesParams {
    private QueryPurchasesParams() {}

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {}

        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
