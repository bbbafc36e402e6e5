/*
 * Holds one settings object per module as a public field, each a Module with an active flag and a
 * Hashtable of settings kept as text. The subclasses only add typed setters that store their value
 * under a fixed tag name through set, which turns every value into text. The top-level encode and
 * decode walk the public fields by reflection, so a new public field adds a new tag, and every
 * public field must hold a Module. Parameters calls decode when it reads the partition's row and
 * encode when it saves.
 */
package com.lanvinix.session;

import com.lanvinix.util.Tools;
import com.lanvinix.util.XMLparser;

import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The modules of a partition, each one on or off and with its settings, and the features that
 * switch groups of them. Parameters keeps them as one tag per public field of this class. Features are on and other settings off until set.
 */
public class Modules {

    /**
     * A module: whether it is on, and its settings by name.
     */
    public static class Module {

        /**
         * Starts true. decode overwrites it only when an active tag is present.
         */
        public boolean active = true;
        /**
         * Maps tag names to text. encode writes each key as a tag name, so a key must be a valid
         * XML name.
         */
        private Hashtable settings = new Hashtable();

        public void setActive(boolean active) {
            this.active = active;
        }

        /**
         * A setting as text; "" when it was never set.
         */
        public String get(String name) {
            // A value stored as "" reads the same as one never set, so is() falls back to its
            // default for it.
            return Tools.chkNull((String) this.settings.get(name));
        }

        protected void set(String name, Object value) {
            // String.valueOf stores a boolean as "true" or "false" and an int as decimal text. A
            // null String argument becomes the text "null".
            this.settings.put(name, String.valueOf(value));
        }

        protected boolean is(String name, boolean byDefault) {
            // For example, with no "marketing" setting, get gives "" and isMarketing returns true.
            // After setMarketing(false), the stored text "false" goes through
            // Tools.stringToBoolean.
            return get(name).isEmpty() ? byDefault : Tools.stringToBoolean(get(name));
        }

        private String encode() {
            // The active tag comes first. The settings follow in Hashtable enumeration order,
            // which is not the order they were set in.
            StringBuffer sb = new StringBuffer("<active>" + this.active + "</active>");
            for (Enumeration names = this.settings.keys(); names.hasMoreElements();) {
                String name = (String) names.nextElement();
                // Only the value is escaped; the name is written as it is.
                sb.append("<" + name + ">" + Tools.stringToXMLString(get(name)) + "</" + name + ">");
            }
            return sb.toString();
        }

        private void decode(String text) {
            XMLparser parser = new XMLparser(text);
            Vector names = parser.getTags();
            for (int i = 0; i < names.size(); i++) {
                String name = (String) names.elementAt(i);
                if (name.equals("active")) {
                    // active is read into the field, so it never enters settings and encode never
                    // writes it twice.
                    this.active = parser.parseBoolean(name);
                } else {
                    // Tags with no setter are kept too, so they survive a round trip. decode adds
                    // to or overwrites the current settings and never clears them.
                    this.settings.put(name, parser.parseValue(name));
                }
            }
        }
    }

    /**
     * The features: each one switches a whole area of the application; all are on until set.
     */
    public static class Features extends Module {
        public void setBudgets(boolean on) { set("budgets", on); }
        public void setMarketing(boolean on) { set("marketing", on); }
        /**
         * Unset reads as on; isWarehouses and isManufacturing behave the same way.
         */
        public boolean isMarketing() { return is("marketing", true); }
        public void setSalesForceAutomation(boolean on) { set("sales-force-automation", on); }
        public void setSales(boolean on) { set("sales", on); }
        public void setPurchases(boolean on) { set("purchases", on); }
        public void setWarehouses(boolean on) { set("warehouses", on); }
        public boolean isWarehouses() { return is("warehouses", true); }
        public void setSGA(boolean on) { set("sga", on); }
        public void setInvoicing(boolean on) { set("invoicing", on); }
        public void setCSS(boolean on) { set("css", on); }
        public void setDocuments(boolean on) { set("documents", on); }
        public void setProjects(boolean on) { set("projects", on); }
        public void setCMS(boolean on) { set("cms", on); }
        public void setManufacturing(boolean on) { set("manufacturing", on); }
        public boolean isManufacturing() { return is("manufacturing", true); }
        public void setAssetManagement(boolean on) { set("asset-management", on); }
    }

    /**
     * A module whose lists may show only the user's company or information node.
     */
    public static class Filtered extends Module {
        public void setFilterByCompany(boolean on) { set("filter-by-company", on); }
        public void setFilterByInfoNode(boolean on) { set("filter-by-info-node", on); }
    }

    /**
     * A module whose amounts are rounded to some decimal places.
     */
    public static class Rounded extends Module {
        public void setPrecision(int decimals) { set("precision", decimals); }
    }

    /**
     * A module whose objects are searched by typing part of them.
     */
    public static class Searched extends Filtered {
        public void setAutocompleteByCode(boolean on) { set("autocomplete-by-code", on); }
        public void setAutocompleteByName(boolean on) { set("autocomplete-by-name", on); }
        public void setAutocompleteMaxRecords(int records) { set("autocomplete-max-records", records); }
        public void setAutocompleteMinChars(int chars) { set("autocomplete-min-chars", chars); }
    }

    /**
     * Quotes and sales orders.
     */
    public static class Orders extends Rounded {
        public void setAutoArchiveAfterDays(int days) { set("auto-archive-after-days", days); }
        public void setCheckCreditLimit(boolean on) { set("check-credit-limit", on); }
        public void setCostCenterRequired(boolean on) { set("cost-center-required", on); }
        public void setType(int type) { set("type", type); }
    }

    /**
     * Purchase orders extend Filtered rather than Rounded, so they declare their own precision
     * setter, which uses the same "precision" tag as Rounded.
     */
    public static class PurchaseOrders extends Filtered {
        /**
         * The stored tag names are "taxes-count" and "income-taxes-count", not the method names.
         */
        public void setCRUDTaxesCount(int count) { set("taxes-count", count); }
        public void setCRUDIncomeTaxesCount(int count) { set("income-taxes-count", count); }
        public void setMoreThanOneStore(boolean on) { set("more-than-one-store", on); }
        public void setTerritoryRequired(boolean on) { set("territory-required", on); }
        public void setAutoArchiveAfterDays(int days) { set("auto-archive-after-days", days); }
        public void setPrecision(int decimals) { set("precision", decimals); }
        public void setDifferentMeasuringTypeAllowed(boolean on) { set("different-measuring-type-allowed", on); }
    }

    /**
     * Adds autocomplete by EAN, IMPA and ISSA code and by alias to the code and name options of
     * Searched.
     */
    public static class Products extends Searched {
        public void setAutocompleteByEANCode(boolean on) { set("autocomplete-by-ean-code", on); }
        public void setAutocompleteByIMPACode(boolean on) { set("autocomplete-by-impa-code", on); }
        public void setAutocompleteByISSACode(boolean on) { set("autocomplete-by-issa-code", on); }
        public void setAutocompleteByAlias(boolean on) { set("autocomplete-by-alias", on); }
        public void setUseVariants(boolean on) { set("use-variants", on); }
    }

    public static class SuppliedProducts extends Filtered {
        public void setSuppliersCodeRequested(boolean on) { set("suppliers-code-requested", on); }
        public void setUseTerritories(boolean on) { set("use-territories", on); }
        public void setLifeTimeInDays(int days) { set("life-time-in-days", days); }
    }

    public static class BusinessPartners extends Searched {
        public void setAutocompleteByGovernmentIDNumber(boolean on) { set("autocomplete-by-government-id-number", on); }
        public void setAutocompleteByEmail(boolean on) { set("autocomplete-by-email", on); }
        public void setAutocompleteByPhone(boolean on) { set("autocomplete-by-phone", on); }
        public void setInitialActiveValue(boolean on) { set("initial-active-value", on); }
    }

    public static class Documents extends Filtered {
        public void setMaxDocumentSize(int size) { set("max-document-size", size); }
    }

    /**
     * Inherits the settings of Orders and Rounded, all in the same settings table, so a tag name
     * used twice refers to one value.
     */
    public static class Quotes extends Orders {
        public void setDefaultExpirationDays(int days) { set("default-expiration-days", days); }
        public void setNonPriceAllowed(boolean on) { set("non-price-allowed", on); }
        /**
         * The email is stored as given, without checking.
         */
        public void setOficialFromEmail(String email) { set("oficial-from-email", email); }
    }

    public static class SalesOrders extends Orders {
        public void setSupportsCrossdocking(boolean on) { set("supports-crossdocking", on); }
    }

    public static class Stocks extends Module {
        public void setBatchTracking(boolean on) { set("batch-tracking", on); }
        public void setSerialNumberTracking(boolean on) { set("serial-number-tracking", on); }
    }

    public static class OnlineShop extends Module {
        /**
         * Stored under the tag "home", not "home-id".
         */
        public void setHomeId(int id) { set("home", id); }
    }

    /**
     * Where the attachments' contents go when they are moved out of the database (see
     * crm.Attachment.Attachments): the setting disk-storage-path, else the folder
     * lanvinix-attachments in the home folder of the user that runs the application.
     */
    public static class Attachments extends Module {
        public String getDiskStoragePath() {
            String path = get("disk-storage-path");
            // For example, if user.home is /srv/app and nothing is set, the result is
            // /srv/app/lanvinix-attachments. A forward slash is always used as the separator.
            return path.isEmpty() ? System.getProperty("user.home") + "/lanvinix-attachments" : path;
        }
    }

    /**
     * Each field is stored as the tag module-<field name>, so renaming a field stops the settings
     * saved under the old name from being read.
     */
    public Features features = new Features();
    public Module coupons = new Module();
    public Module digitalAssets = new Module();
    public Module mails = new Module();
    public Module mediaLists = new Module();
    public Module payments = new Module();
    public Module reports = new Module();
    public Module services = new Module();
    public OnlineShop onlineShop = new OnlineShop();
    public Stocks stocks = new Stocks();
    public PurchaseOrders purchaseOrders = new PurchaseOrders();
    public Rounded deliveryNotes = new Rounded();
    public Rounded invoices = new Rounded();
    public Products products = new Products();
    public SuppliedProducts suppliedProducts = new SuppliedProducts();
    public BusinessPartners businessPartners = new BusinessPartners();
    public Documents documents = new Documents();
    public Filtered troubleTickets = new Filtered();
    public Quotes quotes = new Quotes();
    public SalesOrders salesOrders = new SalesOrders();
    public Attachments attachments = new Attachments();

    /**
     * One tag per module, named "module-" and its field (a setting of features has the name of a
     * module).
     */
    String encode() {
        StringBuffer sb = new StringBuffer();
        // getFields returns only public fields, in no guaranteed order. A public field that does
        // not hold a Module would fail the cast below.
        for (Field field : Modules.class.getFields()) {
            try {
                sb.append("<module-" + field.getName() + ">" + ((Module) field.get(this)).encode() + "</module-" + field.getName() + ">\n");
            } catch (IllegalAccessException e) {
                // Rethrown unchecked so that callers of encode need not handle a reflective
                // exception.
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }

    void decode(String text) {
        XMLparser parser = new XMLparser(text);
        // Each field keeps its Module object, which decode fills in place rather than replacing
        // it.
        for (Field field : Modules.class.getFields()) {
            try {
                ((Module) field.get(this)).decode(parser.parseTag("module-" + field.getName()));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
