/*
 * Order input built through setters: the chosen materials plus a note, address and payment kind.
 * Those three have setters only, so nothing here reads them back.
 */
package com.garnero.dida.model;

import java.io.Serializable;
import java.util.List;

public class OrderPrepareData implements Serializable {
    private List<MaterialsBean> materials;
    private String note;
    private String address;
    private String paymentKind;

    public List<MaterialsBean> getMaterials() { return materials; }
    public void setMaterials(List<MaterialsBean> materials) { this.materials = materials; }
    public void setNote(String note) { this.note = note; }
    public void setAddress(String address) { this.address = address; }
    public void setPaymentKind(String paymentKind) { this.paymentKind = paymentKind; }

    /**
     * One order line: material id, chosen package id, quantity and an inCart value that is only
     * written.
     */
    public static class MaterialsBean implements Serializable {
        private String id;
        private String packageId;
        private int qty;
        private int inCart;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getPackageId() { return packageId; }
        public void setPackageId(String packageId) { this.packageId = packageId; }
        public int getQty() { return qty; }
        public void setQty(int qty) { this.qty = qty; }
        public void setInCart(int inCart) { this.inCart = inCart; }
    }
}
