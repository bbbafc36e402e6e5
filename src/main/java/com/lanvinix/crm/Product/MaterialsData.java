/*
 * Carries a product's purchase currency id and variant id exactly as given at construction; this
 * class never reads them from storage or writes them back.
 */
package com.lanvinix.crm.Product;

import com.lanvinix.session.Session;

/**
 * The purchasing data of a product: the currency it is bought in and the variant (sizes,
 * colours...) that its units come in.
 */
public class MaterialsData {

    private Session session;
    private int purchaseCurrencyId;
    private int variantId;

    public MaterialsData(Session session, int purchaseCurrencyId, int variantId) {
        this.session = session;
        this.purchaseCurrencyId = purchaseCurrencyId;
        this.variantId = variantId;
    }

    /**
     * The currency (XRef type 100) that the product is bought in; 0 when none is set.
     */
    public int getPurchaseCurrencyId() { return this.purchaseCurrencyId; }

    /**
     * The product's variant; 0 when it has none.
     */
    public int getVariantId() { return this.variantId; }

    public Variant getVariant() {
        // Builds a new Variant on each call, even when the variant id is 0.
        return new Variant(this.session, this.variantId);
    }
}
