/*
 * Serializable address record that holds a company address and a separate contact address as
 * nested objects. The flat getters read through those nested objects and return null when the
 * nested object is absent, instead of throwing.
 */
package com.garnero.dida.model;

import java.io.Serializable;

public class AddressModel implements Serializable {
    private String id;
    /**
     * Read through isDefault(). No field in this class has a setter.
     */
    private boolean isDefault;
    private String company;
    private String TFN;
    private String contactIDNo;
    private String contact;
    private String contactPhone;
    private CompanyAddress companyAddress;
    private ContactAddress contactAddress;

    public String getId() { return id; }
    public boolean isDefault() { return isDefault; }
    public String getCompany() { return company; }
    public String getTFN() { return TFN; }
    public String getContactIDNo() { return contactIDNo; }
    public String getContact() { return contact; }
    public String getContactPhone() { return contactPhone; }
    public CompanyAddress getCompanyAddress() { return companyAddress; }
    public ContactAddress getContactAddress() { return contactAddress; }

    // Flat reads used by OrderConfirmActivity: the contact phone, the company address's province/city, the delivery street.
    public String getPhone() { return contactPhone; }
    public String getProvince() { return companyAddress == null ? null : companyAddress.province; }
    public String getCity() { return companyAddress == null ? null : companyAddress.city; }
    /**
     * Reads the contact address's street. The company address has its own street, which is
     * reachable only through getCompanyAddress().
     */
    public String getStreet() { return contactAddress == null ? null : contactAddress.street; }

    /**
     * Only the province and city of this class feed the flat getters; street and zip are read only
     * through its own getters.
     */
    public static class CompanyAddress implements Serializable {
        private String street;
        private String city;
        private String province;
        private String zip;

        public String getStreet() { return street; }
        public String getCity() { return city; }
        public String getProvince() { return province; }
        public String getZip() { return zip; }
    }

    public static class ContactAddress implements Serializable {
        private String street;

        public String getStreet() { return street; }
    }
}
