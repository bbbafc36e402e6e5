/*
 * Covers a Payment made from an Invoice, which takes the invoice's balance as its amount, keeps
 * card fields and custom data, and on delete sets the invoice balance again. The raw PAY_CUSTOM
 * column is read with SQL to show the card fields are not held there as plain text. A reload
 * through Payment still gives them back.
 */
package com.lanvinix.crm.Invoice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvinix.TestApp;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;
import com.lanvinix.util.XDate;

import org.junit.jupiter.api.Test;

class PaymentTest {

    private final Session session = TestApp.session();

    @Test
    void aPaymentIsStoredWithItsCardAndCustomDataChangedAndDeletedWhichSetsItsInvoiceBalanceAgain() {
        int invoice = Tools.getIntValueQuery(session, "INSERT INTO INVOICES (INV_TOTAL,INV_BALANCE,INV_CURRENCY,PARTITION) VALUES (100,100,7,"
                + session.getPartitionIdString() + ") RETURNING INV_ID");
        Payment payment = new Payment(new Invoice(session, invoice));
        // A payment built from an invoice starts with the invoice balance, 100, as its amount.
        assertEquals(100, payment.getAmount());
        payment.setAmount(60);
        payment.setTypeId(Payment.PAYMENT_CREDIT_CARD);
        payment.PAYMENT_CREDIT_CARD_mumber = "4111111111111111";
        payment.PAYMENT_CREDIT_CARD_holder = "Ann Lee";
        payment.PAYMENT_CREDIT_CARD_ccv = "737";
        payment.setDueDate(new XDate("2030-01-02"));
        payment.getCustomDataManager().set("terminal", "T1");
        assertTrue(payment.save());
        String custom = Tools.getStringValueQuery(session, "SELECT PAY_CUSTOM FROM PAYMENTS WHERE PAY_ID=" + payment.getId());
        assertTrue(!custom.contains("4111111111111111") && !custom.contains("ccv=737"), "the card is stored encrypted: " + custom);
        // A second payment of 15 on the same invoice is kept, so deleting the first leaves 100 -
        // 15 = 85 as the balance.
        Payment other = new Payment(session);
        other.setInvoiceId(invoice);
        other.setAmount(15);
        assertTrue(other.save());

        Payment stored = new Payment(session, payment.getId());
        assertEquals(invoice, stored.getInvoiceId());
        // The currency, 7, comes from the invoice; the payment never set it.
        assertEquals(7, stored.getCurrencyId());
        assertEquals("4111111111111111 Ann Lee 2030-01-02 T1", stored.PAYMENT_CREDIT_CARD_mumber + " " + stored.PAYMENT_CREDIT_CARD_holder + " "
                + stored.getDueDate().toShortString() + " " + stored.getCustomDataManager().get("terminal"));
        assertEquals("737", stored.PAYMENT_CREDIT_CARD_ccv);
        stored.setDone(true);
        stored.getCustomDataManager().set("terminal", "T2");
        assertTrue(stored.save());
        stored = new Payment(session, payment.getId());
        assertTrue(stored.isDone());
        assertEquals("T2", stored.getCustomDataManager().get("terminal"));

        // Deleting the payment of 60 makes the invoice balance reflect only the payment that
        // remains.
        stored.delete();
        assertTrue(new Payment(session, payment.getId()).isNew());
        assertEquals(85, new Invoice(session, invoice).getBalance());
    }
}
