/*
 * Defines the application's error codes as string constants of the form PREFIX;KEY, and wraps one
 * of them, with an optional free-text message, in an Error object. The constructors keep the whole
 * constant string. getCode and getDescription split it on the semicolon to return the short code
 * or the key. getLongMessage and toJSON pass that key to Application.translate with the caller's
 * Session to build user-facing text, and toJSON embeds the long message as one of its fields.
 * Because the class is named Error, the simple name Error refers to this class rather than
 * java.lang.Error inside this package and in files that import it.
 */
package com.lanvinix.util;

import com.lanvinix.session.Application;
import com.lanvinix.session.Session;

/**
 * Instances do not change after construction: both fields are private, set only in the
 * constructors, and no method assigns them.
 */
public class Error {
	
	/**
	 * Every constant below has exactly one semicolon. getCode returns the text before it and
	 * getDescription the text after it, so GENERAL_SQL_ERROR yields code SQL01 and key
	 * ERROR_ERROR_WRITING_INFORMATION. A new constant without a semicolon would make
	 * getDescription throw ArrayIndexOutOfBoundsException.
	 */
	public static final String GENERAL_SQL_ERROR = "SQL01;ERROR_ERROR_WRITING_INFORMATION";
	
	/********************** Business Objects ************************/  
	public static final String GENERAL_ILLEGAL_OPERATION = "ERR01;CLASS_ILLEGAL_OPERATION";
	/**
	 * Only the prefix before the semicolon reaches callers as the code, through getCode,
	 * getLongMessage and toJSON. The constant's Java name never appears in any output.
	 */
	public static final String GENERAL_CANT_DELETE_HAS_RELATED_ITEMS = "ERR02;ERROR_CANT_DELETE_HAS_RELATED_ITEMS";
	public static final String GENERAL_DUPLICATE_CODE = "ERR03;CLASS_DUPLICATE_CODE";
	public static final String GENERAL_DATA_MISSING = "ERR04;MSG_IMPORTANT_DATA_IS_MISSING";
	public static final String GENERAL_CONCURRENCE_ERROR = "ERR05;MSG_CONCURRENCE_ERROR";
	public static final String GENERAL_INVALID_DATE = "ERR06;MSG_INVALID_DATE";
	public static final String GENERAL_OBJECT_ALLREADY_CLOSED = "ERR07;MSG_OBJECT_ALREADY_CLOSED";
	public static final String GENERAL_INVALID_PRICE = "ERR08;MSG_INVALID_PRICE";
	public static final String GENERAL_NOTHING_TO_DO = "ERR09;MSG_NOTHING_TO_DO";
	public static final String GENERAL_INVALID_UNITS = "ERR10;MSG_INVALID_UNITS";
	public static final String GENERAL_INVALID_CODE = "ERR11;MSG_INVALID_CODE";
	public static final String GENERAL_BP_CREDIT_LIMIT_EXCEED = "ERR12;MSG_BP_CREDIT_LIMIT_EXCEED";
	public static final String GENERAL_BP_IN_BLACK_LIST = "ERR13;MSG_BP_IN_BLACK_LIST";
	public static final String GENERAL_NO_SUPPLIER_FOUND = "ERR13;MSG_GENERAL_NO_SUPPLIER_FOUND";
	public static final String GENERAL_UNASSIGNED_OBJECT = "ERR13;MSG_UNASSIGNED_OBJECT";
	public static final String GENERAL_OBJECT_ALREADY_STARTED = "ERR13;MSG_OBJECT_ALREADY_STARTED";
	
	/********************** Business Partners ************************/ 
	public static final String BUSINESS_PARTNERS_LIST_CANT_DELETE_LIST = "BPL01;ERROR_LIST_CANT_BE_DELETED";
	
	
	/************************* Mailing *******************************/
	public static final String MAILING_INVALID_LIST = "MAL01;ERROR_SELECT_MAILING_LIST";
	public static final String MAILING_INVALID_FROM = "MAL02;ERROR_SELECT_MAILING_FROM";
	public static final String MAILING_INVALID_SUBJECT = "MAL03;ERROR_INVALID_SUBJECT";
	public static final String MAILING_INVALID_BODY = "MAL04;MSG_INVALID_BODY";
	
	/*************************** INVOICES ********************************************/
	public static final String INVOICE_WITHOUT_NUMBER = "INV01;MSG_INVOICE_WITHOUT_NUMBER";
	/**
	 * Uses the same key, MSG_NO_PRODUCTS_SELECTED, as the delivery note, stock transfer and
	 * purchase order variants. All four therefore translate to the same description and differ
	 * only in their prefix.
	 */
	public static final String INVOICE_NO_DETAILS = "INV02;MSG_NO_PRODUCTS_SELECTED";
	public static final String INVOICE_DULICATE_CODE = "INV03;MSG_DUPLICATED_CODE";
	public static final String INVOICE_INVALID_INVOCING_MASK = "INV04;MSG_INVALID_INVOCING_MASK";
	public static final String INVOICE_DELIVERY_NOTE_DOESNT_MATCH_BUSINESS_PARTNER = "INV05;MSG_DELIVERY_NOTE_DOESNT_MATCH_BUSINESS_PARTNER";
	/**
	 * Shares the MSG_INVALID_SUPPLIER key with DELIVERY_NOTE_INVALID_SUPPLIER, so only the INV06
	 * or DN10 prefix shows which document raised it.
	 */
	public static final String INVOICE_INVALID_SUPPLIER = "INV06;MSG_INVALID_SUPPLIER";
	public static final String INVOICE_INVALID_EMITION_DATE = "INV07;MSG_INVALID_EMITION_DATE";
	public static final String INVOICE_INVALID_DUE_DATE = "INV08;MSG_INVALID_DUE_DATE";
	public static final String INVOICE_OUTSTANDING_TICKET = "INV09;MSG_INVOICE_OUTSTANDING_TICKET";
	public static final String INVOICE_NOT_REALLY_PAID = "INV10;MSG_INVOICE_NOT_REALLY_PAID";


	/************************* Mail Configuration *******************************/
	public static final String MAIL_NO_SMTP_HOST_DEFINED = "MAI01;ERROR_NO_SMTP_HOST_DEFINED";
	public static final String MAIL_INVALID_SMTP_AUTHENTICATION_USER_PASSWORD = "MAI02;ERROR_INVALID_SMTP_AUTHENTICATION_USER_PASSWORD";
	public static final String MAIL_NO_OUTLOOK365_HOST_DEFINED = "MAI03;ERROR_NO_OUTLOOK365_HOST_DEFINED";
	public static final String MAIL_INVALID_OUTLOOK365_AUTHENTICATION_USER_PASSWORD = "MAI04;ERROR_INVALID_OUTLOOK_AUTHENTICATION_USER_PASSWORD";
	public static final String MAIL_NO_CONFIGURATION_FOUND = "MAI05;ERROR_MAIL_NO_CONFIGURATION_FOUND";
	public static final String MAIL_ERROR_SENDING_EMAIL = "MAI06;ERROR_SENDING_EMAIL";
	
	/************************* Delivery Notes **************************************************/
	public static final String DELIVERY_NOTE_DUPLICATED_CODE = "DN01;ERROR_DUPLICATE_CODE";
	public static final String DELIVERY_NOTE_NO_PRODUCTS_SELECTED = "DN02;MSG_NO_PRODUCTS_SELECTED";
	public static final String DELIVERY_NOTE_DETAILS_WITHOUT_STORE = "DN03;MSG_NO_STORE";
	public static final String DELIVERY_NOTE_INVALID_LOCATION = "DN04;MSG_INVALID_STORE_LOCATION";
	public static final String DELIVERY_NOTE_ALREADY_HAS_INVOICE = "DN05;MSG_DELIVERY_NOTE_ALREADY_HAS_INVOICE";
	public static final String DELIVERY_NOTE_PRODUCT_NOT_INCLUDED_IN_RECEPTION_ORDER = "DN06;MSG_PRODUCT_NOT_INCLUDED_IN_RECEPTION_ORDER";
	public static final String DELIVERY_NOTE_INCORRECT_LOT_UNITS = "DN06;MSG_DELIVERY_NOTE_INCORRECT_LOT_UNITS";
	public static final String DELIVERY_NOTE_RECEIVED_UNTIS_EXCEED_PURCHASED_UNITS = "DN07;MSG_DELIVERY_NOTE_RECEIVED_UNTIS_EXCEED_PURCHASED_UNITS";
	public static final String DELIVERY_NOTE_BEING_MANAGED_BY_APP = "DN08;MSG_DELIVERY_NOTE_BEING_MANAGED_BY_APP";
	public static final String DELIVERY_NOTE_MISSING_LOT = "DN09;MSG_DELIVERY_NOTE_MISSING_LOT";
	public static final String DELIVERY_NOTE_INVALID_SUPPLIER = "DN10;MSG_INVALID_SUPPLIER";
	public static final String DELIVERY_NOTE_HAS_INVOICES = "DN11;MSG_DELIVERY_NOTE_WITH_INVOICES";
	
	
	

	/********************************** Stock Transfer Orders **********************************/
	public static final String STOCK_TRANSFER_ORDER_NO_PRODUCTS_SELECTED = "ST01;MSG_NO_PRODUCTS_SELECTED";
	public static final String STOCK_TRANSFER_ORDER_STORE_MISSING = "ST01;MSG_STORE_MISSING";
	public static final String STOCK_TRANSFER_ORDER_STORES_ARE_EQUAL = "ST03;MSG_SOURCE_AND_TARGET_STORES_MUST_NOT_BE_EQUAL";
	public static final String STOCK_TRANSFER_ORDER_PENDING_PIKING_ORDERS = "ST04;MSG_STOCK_TRANSFER_ORDER_WITH_PENDING_PIKING_ORDERS";
	
	/********************************** Supplied Products**********************************/
	public static final String SUPPLIED_PRODUCT_DUPLICATED = "SP01;MSG_SUPPLIED_PRODUCT_DUPLICATED";
	
			
	/********************************** Purchase Orders  **********************************/
	public static final String PURCHASE_ORDER_ILLEGAL_OPERATION ="PO01;MSG_ILLEGAL_OPERATION";
	/**
	 * Shares the MSG_NO_STORE key with DELIVERY_NOTE_DETAILS_WITHOUT_STORE, so the translated
	 * descriptions match and only the PO02 prefix tells them apart.
	 */
	public static final String PURCHASE_ORDER_WITHOUT_STORE = "PO02;MSG_NO_STORE";
	public static final String PURCHASE_ORDER_WITH_OPEN_DELIVERY_NOTES = "PO03;MSG_PURCHASE_ORDER_WITH_OPEN_DELIVERY_NOTES";
	public static final String PURCHASE_ORDER_WITHOUT_DELIVERY_NOTES_USE_CANCELL = "PO04;MSG_PURCHASE_ORDER_WITHOUT_DELIVERY_NOTES_USE_CANCELL";
	public static final String PURCHASE_ORDER_WITHOUT_PRODUCTS = "PO05;MSG_NO_PRODUCTS_SELECTED"; 
	public static final String PURCHASE_ORDER_LEES_UNITS_RECEIVED = "PO07;MSG_LESS_UNITS_RECEIVED";
	public static final String PURCHASE_ORDER_MORE_UNITS_RECIEVED = "PO08;MSG_MORE_UNITS_RECEIVED";
	public static final String PURCHASE_ORDER_OUTSTANDING_TICKET = "PO09;MSG_PURCHASE_ORDER_OUTSTANDING_TICKET";
	public static final String PURCHASE_ORDER_ALL_ITEMS_RECEIVED = "PO10;MSG_PURCHASE_ORDER_ALL_ITEMS_RECEIVED";
	public static final String PURCHASE_ORDER_WITHOUT_STORE_OR_BP = "PO11;MSG_NO_STORE_OR_BP";
	public static final String PURCHASE_ORDER_WITH_STORE_AND_BP = "PO12;MSG_STORE_AND_BP";
	public static final String PURCHASE_ORDER_RECEPTION_DATE_MISSING = "PO13;MSG_RECEPTION_DATE_MISSING";
	public static final String PURCHASE_ORDER_RECEPTION_ORDERS_IN_PROGRESS = "PO14;MSG_PURCHASE_ORDER_RECEPTION_ORDERS_IN_PROGRESS";
	
	


	/********************************** Opportunity Error Codes **********************************/
	public static final String SALES_OPPORTUNITY_CANT_CLOSE_HAS_ACTIVE_QUOTATIONS = "OP01;MSG_SALES_OPPORTUNITY_CANT_CLOSE_HAS_ACTIVE_QUOTATIONS"; //Try to close a sales opportunity with not closed offers.
	
	
	/********************************* Action Error Codes ******************************************/
	public static final String SALES_OPPORTUNITY_ACTION_ACTIONS_NOT_COMPLETED = "AC01;MSG_ACTIONS_NOT_COMPLETED"; //Try to close a sales opportunity with not completed actions
	
	/********************************* Sales Order Error Codes ******************************************/
	public static final String SALES_ORDER_DELIVERY_NOTES_UNDELIVERED = "SO01;MSG_DELIVERY_NOTES_UNDELIVERED";
	public static final String SALES_ORDER_NO_STORE_DEFINED = "SO02;MSG_SALES_ORDER_NO_STORE_DEFINED"; //Try to create an order without a store defined when it is required
	public static final String SALES_ORDER_HAS_OPEN_PICKING_ORDERS = "SO03;MSG_SALES_ORDER_HAS_OPEN_PICKING_ORDERS"; //Try to close when not all the picking orders are closed/cancelled
	public static final String SALES_ORDER_HAS_OPEN_PACKING_ORDERS = "SO03;MSG_SALES_ORDER_HAS_OPEN_PACKING_ORDERS"; //Try to close when not all the packing orders are closed/cancelled
	public static final String SALES_ORDER_HAS_OPEN_PURCHASE_ORDERS = "SO05;MSG_SALES_ORDER_HAS_OPEN_PURCHASE_ORDERS";
	public static final String SALES_ORDER_DELIVERY_DATE_MISSING = "SO04;MSG_DELIVERY_DATE_MISSING";  //Try to confirm or close document without a specific delivery date
	public static final String SALES_ORDER_CANT_CHANGE_DELIVERY_DATE = "SO06;MSG_SALES_ORDER_CANT_CHANGE_DELIVERY_DATE";//Try to change the delivery date when there are associated docs
	public static final String SALES_ORDER_CROSSDOCKING_ERROR = "SO07;MSG_CROSSDOCKING_ERROR";
	public static final String SALES_ORDER_CAN_NOT_BE_DELIVERED = "SO08;MSG_SALES_ORDER_CAN_NOT_BE_DELIVERED";
		
	

	/********************************* Product Error Codes ******************************************/
	public static final String PRODUCT_CANT_DELETE_HAS_RELATED_OBJECTS = "PR01;MSG_CANT_DELETE_HAS_RELATED_OBJECTS"; //Delete Product which has related items
	public static final String PRODUCT_EAN_CODE_NOT_FOUND = "PR02;MSG_EAN_CODE_NOT_FOUND"; //EAN code not found
	

	/********************************* Store Error Codes ******************************************/
	public static final String STORE_ARRIVALS_AREA_NOT_DEFINED = "ST01;MSG_STORE_ARRIVALS_AREA_NOT_DEFINED";

	
	
	/********************************* Lot Error Codes ******************************************/
	public static final String LOT_FROM_TO_UNDEFINED = "LO01;MSG_LOT_FROM_OR_TO_UNDEFINED";
	public static final String LOT_NOT_ENOUGH_UNITS_TO_MOVE = "LO02;MSG_NOT_ENOUGH_UNITS_TO_MOVE";
	public static final String LOT_INVALID_LOT_CODE = "LO03;MSG_INVALID_LOT_CODE";
	public static final String LOT_INVALID_SOURCE_LOCATION = "LO04;MSG_INVALID_LOT_LOCATION";
	public static final String LOT_NOT_ENOUGH_UNITS_IN_LOCATION = "LO05;MSG_LOT_NOT_ENOUGH_UNITS_IN_LOCATION";
	public static final String LOT_INVALID_LOT_DATE = "LO06;MSG_INVALID_LOT_DATE";
	public static final String LOT_INCORRECT_UNITS_COUNT = "LO07;MSG_INCORRECT_LOT_UNITS_COUNT";
	
	/********************************* Inventory Error Codes ******************************************/
	public static final String INVENTORY_NO_ACTIVE_INVENTORY = "IN01;MSG_NO_ACTIVE_INVENTORY";
	public static final String INVENTORY_IN_PROGRESS = "IN02;MSG_INVENTORY_IN_PROGRESS";

	/********************************* Stock Move Error Codes ******************************************/
	public static final String STOCK_CANT_DELETE_LOCATION_STOCK_ASSIGNED = "ST02;MSG_CANT_DELETE_LOCATION_STOCK_ASSIGNED";
	public static final String STOCK_LOCATION_ALREADY_EXISTS = "ST03;MSG_STOCK_LOCATION_ALREADY_EXISTS";
	public static final String STOCK_INVALID_LOCATION = "ST04;MSG_STOCK_INVALID_LOCATION";
	public static final String STOCK_INVALID_STOCK_LINE ="ST05;MSG_STOCK_INVALID_STOCK_LINE";
	public static final String STOCK_NOT_ENOUGH_UNITS_IN_STOCK_LINE = "ST05;MSG_STOCK_NOT_ENOUGH_UNITS_IN_STOCK_LINE";
	public static final String STOCK_STOCK_LINE_NOT_FOUND_IN_LOCATION = "ST06;MSG_STOCK_LINE_NOT_FOUND_IN_LOCATION";
	public static final String STOCK_STOCK_LINES_NOT_FOUND_IN_LOCATIONS = "ST07;MSG_STOCK_LINES_NOT_FOUND_IN_LOCATIONS";
	public static final String STOCK_NOT_ENOUGH_UNITS_IN_STOCK_LINES = "ST08;MSG_STOCK_NOT_ENOUGH_UNITS_IN_STOCK_LINES";
	public static final String STOCK_MOVE_ORDER_INCOMPLETE = "SM01;MSG_STOCK_MOVE_ORDER_INCOMPLETE";
	/**
	 * The key refers to a document in general, so its translated text does not mention reception
	 * orders even though the constant name does.
	 */
	public static final String STOCK_MOVE_ORDER_PRODUCT_NOT_INCLUDED_IN_RECEPTION_ORDER = "SM02;MSG_PRODUCT_NOT_INCLUDED_IN_DOCUMENT";
	public static final String STOCK_MOVE_ORDER_ALLREADY_CLOSED = "SM03;MSG_STOCK_MOVE_ORDER_ALLREADY_CLOSED"; //Trying to close or confirm allready closed stock move order
	
	
	/********************************* Quotations Error Codes ******************************************/
	public static final String QUOTATION_ALREADY_HAS_SALES_ORDER = "SO01;MSG_QUOTATION_ALREADY_HAS_SALES_ORDER";
	
	
	/********************************* Bill of Materials Error Codes ******************************************/
	public static final String BILL_OF_MATERIALS_ERROR_IN_PRODUCTS = "BOM01;MSG_BILL_OF_MATERIALS_ERROR_IN_PRODUCTS";
	
	
	/********************************* POS Error Codes ******************************************/
	public static final String POS_SALES_SUMARY_DUPLICATE_DATE = "PS01;MSG_SALES_SUMARY_DUPLICATED";
	
	/******************************** Production Orders  ***********************************/
	public static final String PRODUCTION_ORDERS_NO_UNITS_SELECTED = "POD01;MSG_PRODUCTION_ORDERS_NO_UNITS_SELECTED";
	public static final String PRODUCTION_ORDERS_NO_BOM_SELECTED = "POD02;MSG_PRODUCTION_ORDERS_NO_BOM_SELECTED";
	public static final String PRODUCTION_ORDERS_NO_ROUTE_SELECTED = "POD03;MSG_PRODUCTION_ORDERS_NO_ROUTE_SELECTED";
	public static final String PRODUCTION_ORDERS_NO_PRODUCT_SELECTED = "POD04;MSG_PRODUCTION_ORDERS_NO_PRODUCT_SELECTED";
	public static final String PRODUCTION_ORDERS_NO_STOCK = "POD05;MSG_PRODUCTION_ORDERS_NO_STOCK";
	public static final String PRODUCTION_ORDERS_NO_WOS_FOUND = "POD05;MSG_PRODUCTION_ORDERS_NO_WOS_FOUND";
	public static final String PRODUCTION_ORDERS_WOS_WITHOUT_DATE = "POD05;MSG_PRODUCTION_ORDERS_WOS_WITHOUT_DATE";
	public static final String PRODUCTION_ORDERS_WOS_WITHOUT_OWNER = "POD05;MSG_PRODUCTION_ORDERS_WOS_WITHOUT_OWNER";
	public static final String PRODUCTION_ORDERS_WOS_NOT_FINISHED = "POD05;MSG_PRODUCTION_ORDERS_WOS_NOT_FINISHED";
	public static final String PRODUCTION_ORDERS_NO_DATE_SELECTED = "POD05;PRODUCTION_ORDERS_NO_DATE_SELECTED";

	

	/******************************** Simple Attributes **********************************/
	private String code = "";
	/**
	 * Remains the empty string when the one-argument constructor is used, and getLongMessage tests
	 * that with isEmpty to leave out the parenthesised part. The two-argument constructor stores
	 * its argument as given, so passing null makes getLongMessage throw NullPointerException.
	 */
	private String message = "";
	
	
	/******************************** Constructor Methods ***********************/	
	public Error(String error){
		// Stores the whole constant, so Error.GENERAL_INVALID_DATE keeps "ERR06;MSG_INVALID_DATE".
		// Nothing is split or checked here: a string without a semicolon is accepted and only
		// fails later in getDescription, and null makes both getCode and getDescription throw
		// NullPointerException.
		this.code = error;
	}
	
	/**
	 * The extra message appears untranslated in getLongMessage, but toJSON's message field passes
	 * it through translate.
	 */
	public Error(String error, String message){
		this.code = error;
		this.message = message;
	}
	
	/*************************** Public Methods ***********************************/
	public String getCode(){
		// When there is no semicolon, split returns the whole string as its only element, so this
		// does not throw for a non-null code. For "SQL01;ERROR_ERROR_WRITING_INFORMATION" it
		// returns "SQL01".
		return this.code.split(";")[0];
	}
	
	public String getDescription(){
		// Index 1 exists only if some text follows the first semicolon, because split drops
		// trailing empty strings. "ERR06;" would therefore throw ArrayIndexOutOfBoundsException,
		// and any text after a second semicolon is left out.
		return this.code.split(";")[1];
	}
	
	/**
	 * Returns the raw extra text, or "" when the one-argument constructor was used.
	 */
	public String getMessage(){
		return message;
	}
	
	/**
	 * toJSON still calls this to fill its longMessage field, so changing the format here also
	 * changes the JSON output.
	 */
	@Deprecated
	public String getLongMessage(Application application, Session session){
		// Joins the prefix and the translated key with a colon. For GENERAL_INVALID_DATE this
		// gives "ERR06:" followed by what translate returns for MSG_INVALID_DATE. This is the
		// two-argument translate, while toJSON uses the three-argument form.
		String longMessage = this.getCode()+":"+application.translate(session,this.getDescription());
		// Appends the extra message in parentheses without translating it. With message "x" the
		// result becomes "ERR06:<translated text> (x)", and an empty message adds nothing.
		if (!message.isEmpty()){
			longMessage +=  " ("+message+")";
		}
		return longMessage;
	}
	
	@Override
	public String toString(){
		// Returns the untranslated key, not the prefix, so concatenating or logging an Error
		// shows, for example, MSG_INVALID_DATE rather than ERR06.
		return this.getDescription();
		}
	
	public String toJSON(Application pApplication, Session pSession){
		// Builds the JSON by hand. The code prefix is inserted without passing through
		// Tools.stringToJSONString, so any new prefix must contain no quote or backslash to keep
		// the output valid. The newline after each field is only whitespace between JSON members.
		String json = "{\"code\":\""+this.getCode()+"\",\n";
		// Uses the three-argument translate with false, unlike getLongMessage. The result goes
		// through Tools.stringToJSONString before it is placed inside the quotes.
		json += "\"description\":\""+Tools.stringToJSONString(pApplication.translate(pSession,this.getDescription(), false))+"\",\n";
		// The message is passed to translate here, whereas getLongMessage appends it as given, so
		// the message field and the longMessage field may show it differently.
		json += "\"message\":\""+Tools.stringToJSONString(pApplication.translate(pSession,this.getMessage(), false))+"\",\n";
		// Reuses getLongMessage, so the description is translated a second time, this time through
		// the two-argument translate. The resulting object has the shape
		// {"code":"ERR06","description":"...","message":"...","longMessage":"ERR06:..."} with a
		// newline after each comma.
		json += "\"longMessage\":\""+Tools.stringToJSONString(this.getLongMessage(pApplication, pSession))+"\"}";
		
		return json;
	}
}
