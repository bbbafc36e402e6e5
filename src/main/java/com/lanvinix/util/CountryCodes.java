/*
 * Maps two-letter country codes to upper-case English country names, and lists those pairs by
 * position. The same 249 codes are held twice: once as public String fields, one per country, and
 * once in a private array of "NAME;CODE" entries. Every method reads only the array. getCountry
 * searches it by code, while getCount, getCountryName and getCountryCode let a caller walk it by
 * index from 0 to getCount() - 1, for example to fill a selection list. None of the methods change
 * any state, so they can be called in any order.
 */
package com.lanvinix.util;

/**
 * All members are static, so callers use the class directly and never need an instance.
 */
public class CountryCodes {
	/**
	 * Each field holds the bare two-letter code for one country, in the same alphabetical order as
	 * the countries array below. The fields are not final, and no method reads them. Changing a
	 * field therefore leaves getCountry and the index methods unaffected, and adding a country
	 * means adding an array entry as well as, or instead of, a field.
	 */
	public static String AFGHANISTAN = "AF";
	public static String ALAND_ISLANDS = "AX";
	public static String ALBANIA = "AL";
	public static String ALGERIA = "DZ";
	public static String AMERICAN_SAMOA = "AS";
	public static String ANDORRA = "AD";
	public static String ANGOLA = "AO";
	public static String NGUILLA = "AI";
	public static String ANTARCTICA = "AQ";
	public static String ANTIGUA_AND_BARBUDA = "AG";
	public static String ARGENTINA = "AR";
	public static String ARMENIA = "AM";
	public static String ARUBA = "AW";
	public static String AUSTRALIA = "AU";
	public static String AUSTRIA = "AT";
	public static String AZERBAIJAN = "AZ";
	public static String BAHAMAS = "BS";
	public static String BAHRAIN = "BH";
	public static String BANGLADESH = "BD";
	public static String BARBADOS = "BB";
	public static String BELARUS = "BY";
	public static String BELGIUM = "BE";
	public static String BELIZE = "BZ";
	public static String BENIN = "BJ";
	public static String BERMUDA = "BM";
	public static String BHUTAN = "BT";
	public static String BOLIVIA_PLURINATIONAL_STATE_OF = "BO";
	public static String BONAIRE_SINT_EUSTATIUS_AND_SABA = "BQ";
	public static String BOSNIA_AND_HERZEGOVINA = "BA";
	public static String BOTSWANA = "BW";
	public static String BOUVET_ISLAND = "BV";
	public static String BRAZIL = "BR";
	public static String BRITISH_INDIAN_OCEAN_TERRITORY = "IO";
	public static String BRUNEI_DARUSSALAM = "BN";
	public static String BULGARIA = "BG";
	public static String BURKINA_FASO = "BF";
	public static String BURUNDI = "BI";
	public static String CAMBODIA = "KH";
	public static String CAMEROON = "CM";
	public static String CANADA = "CA";
	public static String CAPE_VERDE = "CV";
	public static String CAYMAN_ISLANDS = "KY";
	public static String CENTRAL_AFRICAN_REPUBLIC = "CF";
	public static String CHAD = "TD";
	public static String CHILE = "CL";
	public static String CHINA = "CN";
	public static String CHRISTMAS_ISLAND = "CX";
	public static String COCOS_KEELING_ISLANDS = "CC";
	public static String COLOMBIA = "CO";
	public static String COMOROS = "KM";
	public static String CONGO = "CG";
	public static String CONGO_THE_DEMOCRATIC_REPUBLIC_OF_THE = "CD";
	public static String COOK_ISLANDS = "CK";
	public static String COSTA_RICA = "CR";
	public static String COTE_DIVOIRE = "CI";
	public static String CROATIA = "HR";
	public static String CUBA = "CU";
	/**
	 * This identifier and its array entry "CURAÇAO;CW" contain a non-ASCII letter, as do the
	 * Réunion and Saint Barthélemy ones. The compiler must read the source in the encoding it was
	 * saved in, or the identifier may not compile and the name returned for "CW" would carry
	 * different characters.
	 */
	public static String CURAÇAO = "CW";
	public static String CYPRUS = "CY";
	public static String CZECH_REPUBLIC = "CZ";
	public static String DENMARK = "DK";
	public static String DJIBOUTI = "DJ";
	public static String DOMINICA = "DM";
	public static String DOMINICAN_REPUBLIC = "DO";
	public static String ECUADOR = "EC";
	public static String EGYPT = "EG";
	public static String EL_SALVADOR = "SV";
	public static String EQUATORIAL_GUINEA = "GQ";
	public static String ERITREA = "ER";
	public static String ESTONIA = "EE";
	public static String ETHIOPIA = "ET";
	public static String FALKLAND_ISLANDS_MALVINAS = "FK";
	public static String FAROE_ISLANDS = "FO";
	public static String FIJI = "FJ";
	public static String FINLAND = "FI";
	public static String FRANCE = "FR";
	public static String FRENCH_GUIANA = "GF";
	public static String FRENCH_POLYNESIA = "PF";
	public static String FRENCH_SOUTHERN_TERRITORIES = "TF";
	public static String GABON = "GA";
	public static String GAMBIA = "GM";
	public static String GEORGIA = "GE";
	/**
	 * A code is not always built from the name's first letters. Germany is "DE" and Switzerland is
	 * "CH", so code must look codes up here or through getCountry rather than derive them from a
	 * name.
	 */
	public static String GERMANY = "DE";
	public static String GHANA = "GH";
	public static String GIBRALTAR = "GI";
	public static String GREECE = "GR";
	public static String GREENLAND = "GL";
	public static String GRENADA = "GD";
	public static String GUADELOUPE = "GP";
	public static String GUAM = "GU";
	public static String GUATEMALA = "GT";
	public static String GUERNSEY = "GG";
	public static String GUINEA = "GN";
	public static String GUINEA_BISSAU = "GW";
	public static String GUYANA = "GY";
	public static String HAITI = "HT";
	public static String HEARD_ISLAND_AND_MCDONALD_ISLANDS = "HM";
	public static String HOLY_VATICAN_CITY_STATE = "VA";
	public static String HONDURAS = "HN";
	public static String HONG_KONG = "HK";
	public static String HUNGARY = "HU";
	public static String ICELAND = "IS";
	public static String INDIA = "IN";
	public static String INDONESIA = "ID";
	public static String IRAN_ISLAMIC_REPUBLIC_OF = "IR";
	public static String IRAQ = "IQ";
	public static String IRELAND = "IE";
	public static String ISLE_OF_MAN = "IM";
	public static String ISRAEL = "IL";
	public static String ITALY = "IT";
	public static String JAMAICA = "JM";
	public static String JAPAN = "JP";
	public static String JERSEY = "JE";
	public static String JORDAN = "JO";
	public static String KAZAKHSTAN = "KZ";
	public static String KENYA = "KE";
	public static String KIRIBATI = "KI";
	public static String KOREA_DEMOCRATIC_PEOPLES_REPUBLIC_OF = "KP";
	public static String KOREA_REPUBLIC_OF = "KR";
	public static String KUWAIT = "KW";
	public static String KYRGYZSTAN = "KG";
	public static String LAO_PEOPLES_DEMOCRATIC_REPUBLIC = "LA";
	public static String LATVIA = "LV";
	public static String LEBANON = "LB";
	public static String LESOTHO = "LS";
	public static String LIBERIA = "LR";
	public static String LIBYA = "LY";
	public static String LIECHTENSTEIN = "LI";
	public static String LITHUANIA = "LT";
	public static String LUXEMBOURG = "LU";
	public static String MACAO = "MO";
	public static String MACEDONIA_THE_FORMER_YUGOSLAV_REPUBLIC_OF = "MK";
	public static String MADAGASCAR = "MG";
	public static String MALAWI = "MW";
	public static String MALAYSIA = "MY";
	public static String MALDIVES = "MV";
	public static String MALI = "ML";
	public static String MALTA = "MT";
	public static String MARSHALL_ISLANDS = "MH";
	public static String MARTINIQUE = "MQ";
	public static String MAURITANIA = "MR";
	public static String MAURITIUS = "MU";
	public static String MAYOTTE = "YT";
	public static String MEXICO = "MX";
	public static String MICRONESIA_FEDERATED_STATES_OF = "FM";
	public static String MOLDOVA_REPUBLIC_OF = "MD";
	public static String MONACO = "MC";
	public static String MONGOLIA = "MN";
	public static String MONTENEGRO = "ME";
	public static String MONTSERRAT = "MS";
	public static String MOROCCO = "MA";
	public static String MOZAMBIQUE = "MZ";
	public static String MYANMAR = "MM";
	public static String NAMIBIA = "NA";
	public static String NAURU = "NR";
	public static String NEPAL = "NP";
	public static String NETHERLANDS = "NL";
	public static String NEW_CALEDONIA = "NC";
	public static String NEW_ZEALAND = "NZ";
	public static String NICARAGUA = "NI";
	public static String NIGER = "NE";
	public static String NIGERIA = "NG";
	public static String NIUE = "NU";
	public static String NORFOLK_ISLAND = "NF";
	public static String NORTHERN_MARIANA_ISLANDS = "MP";
	public static String NORWAY = "NO";
	public static String OMAN = "OM";
	public static String PAKISTAN = "PK";
	public static String PALAU = "PW";
	public static String PALESTINIAN_TERRITORY_OCCUPIED = "PS";
	public static String PANAMA = "PA";
	public static String PAPUA_NEW_GUINEA = "PG";
	public static String PARAGUAY = "PY";
	public static String PERU = "PE";
	public static String PHILIPPINES = "PH";
	public static String PITCAIRN = "PN";
	public static String POLAND = "PL";
	public static String PORTUGAL = "PT";
	public static String PUERTO_RICO = "PR";
	public static String QATAR = "QA";
	public static String RÉUNION = "RE";
	public static String ROMANIA = "RO";
	public static String RUSSIAN_FEDERATION = "RU";
	public static String RWANDA = "RW";
	public static String SAINT_BARTHÉLEMY = "BL";
	public static String SAINT_HELENA_ASCENSION_AND_TRISTAN_DA_CUNHA = "SH";
	public static String SAINT_KITTS_AND_NEVIS = "KN";
	public static String SAINT_LUCIA = "LC";
	public static String SAINT_MARTIN_FRENCH_PART = "MF";
	public static String SAINT_PIERRE_AND_MIQUELON = "PM";
	public static String SAINT_VINCENT_AND_THE_GRENADINES = "VC";
	public static String SAMOA = "WS";
	public static String SAN_MARINO = "SM";
	public static String SAO_TOME_AND_PRINCIPE = "ST";
	public static String SAUDI_ARABIA = "SA";
	public static String SENEGAL = "SN";
	public static String SERBIA = "RS";
	public static String SEYCHELLES = "SC";
	public static String SIERRA_LEONE = "SL";
	public static String SINGAPORE = "SG";
	public static String SINT_MAARTEN_DUTCH_PART = "SX";
	public static String SLOVAKIA = "SK";
	public static String SLOVENIA = "SI";
	public static String SOLOMON_ISLANDS = "SB";
	public static String SOMALIA = "SO";
	public static String SOUTH_AFRICA = "ZA";
	public static String SOUTH_GEORGIA_AND_THE_SOUTH_SANDWICH_ISLANDS = "GS";
	public static String SOUTH_SUDAN = "SS";
	public static String SPAIN = "ES";
	public static String SRI_LANKA = "LK";
	public static String SUDAN = "SD";
	public static String SURINAME = "SR";
	public static String SVALBARD_AND_JAN_MAYEN = "SJ";
	public static String SWAZILAND = "SZ";
	public static String SWEDEN = "SE";
	public static String SWITZERLAND = "CH";
	public static String SYRIAN_ARAB_REPUBLIC = "SY";
	public static String TAIWAN_PROVINCE_OF_CHINA = "TW";
	public static String TAJIKISTAN = "TJ";
	public static String TANZANIA_UNITED_REPUBLIC_OF = "TZ";
	public static String THAILAND = "TH";
	public static String TIMOR_LESTE = "TL";
	public static String TOGO = "TG";
	public static String TOKELAU = "TK";
	public static String TONGA = "TO";
	public static String TRINIDAD_AND_TOBAGO = "TT";
	public static String TUNISIA = "TN";
	public static String TURKEY = "TR";
	public static String TURKMENISTAN = "TM";
	public static String TURKS_AND_CAICOS_ISLANDS = "TC";
	public static String TUVALU = "TV";
	public static String UGANDA = "UG";
	public static String UKRAINE = "UA";
	public static String UNITED_ARAB_EMIRATES = "AE";
	public static String UNITED_KINGDOM = "GB";
	/**
	 * The codes are upper case. A lowercase code such as "us", taken from user input or a locale
	 * string, must be upper-cased before it will match this value or anything in the array.
	 */
	public static String UNITED_STATES = "US";
	public static String UNITED_STATES_MINOR_OUTLYING_ISLANDS = "UM";
	public static String URUGUAY = "UY";
	public static String UZBEKISTAN = "UZ";
	public static String VANUATU = "VU";
	public static String VENEZUELA_BOLIVARIAN_REPUBLIC_OF = "VE";
	public static String VIET_NAM = "VN";
	public static String VIRGIN_ISLANDS_BRITISH = "VG";
	public static String VIRGIN_ISLANDS_US = "VI";
	public static String WALLIS_AND_FUTUNA = "WF";
	public static String WESTERN_SAHARA = "EH";
	public static String YEMEN = "YE";
	public static String ZAMBIA = "ZM";
	public static String ZIMBABWE = "ZW";
	
	/**
	 * Each entry is one country name and its code joined by a single semicolon, for example
	 * "GERMANY;DE". The lookup methods split on that semicolon and rely on the name being piece 0
	 * and the code piece 1. A semicolon inside a name would shift the pieces and break both
	 * getCountry and getCountryCode for that entry. Names keep their commas, parentheses, hyphens,
	 * apostrophes and accents, as in "KOREA, REPUBLIC OF;KR", and are returned exactly as written.
	 * The array order defines the indexes used by getCountryName and getCountryCode, so inserting
	 * an entry renumbers every entry after it.
	 */
	private static String countries[] = {
		"AFGHANISTAN;AF",
		"ALAND ISLANDS;AX",
		"ALBANIA;AL",
		"ALGERIA;DZ",
		"AMERICAN SAMOA;AS",
		"ANDORRA;AD",
		"ANGOLA;AO",
		"ANGUILLA;AI",
		"ANTARCTICA;AQ",
		"ANTIGUA AND BARBUDA;AG",
		"ARGENTINA;AR",
		"ARMENIA;AM",
		"ARUBA;AW",
		"AUSTRALIA;AU",
		"AUSTRIA;AT",
		"AZERBAIJAN;AZ",
		"BAHAMAS;BS",
		"BAHRAIN;BH",
		"BANGLADESH;BD",
		"BARBADOS;BB",
		"BELARUS;BY",
		"BELGIUM;BE",
		"BELIZE;BZ",
		"BENIN;BJ",
		"BERMUDA;BM",
		"BHUTAN;BT",
		"BOLIVIA, PLURINATIONAL STATE OF;BO",
		"BONAIRE, SINT EUSTATIUS AND SABA;BQ",
		"BOSNIA AND HERZEGOVINA;BA",
		"BOTSWANA;BW",
		"BOUVET ISLAND;BV",
		"BRAZIL;BR",
		"BRITISH INDIAN OCEAN TERRITORY;IO",
		"BRUNEI DARUSSALAM;BN",
		"BULGARIA;BG",
		"BURKINA FASO;BF",
		"BURUNDI;BI",
		"CAMBODIA;KH",
		"CAMEROON;CM",
		"CANADA;CA",
		"CAPE VERDE;CV",
		"CAYMAN ISLANDS;KY",
		"CENTRAL AFRICAN REPUBLIC;CF",
		"CHAD;TD",
		"CHILE;CL",
		"CHINA;CN",
		"CHRISTMAS ISLAND;CX",
		"COCOS (KEELING) ISLANDS;CC",
		"COLOMBIA;CO",
		"COMOROS;KM",
		"CONGO;CG",
		"CONGO, THE DEMOCRATIC REPUBLIC OF THE;CD",
		"COOK ISLANDS;CK",
		"COSTA RICA;CR",
		"CÔTE D'IVOIRE;CI",
		"CROATIA;HR",
		"CUBA;CU",
		"CURAÇAO;CW",
		"CYPRUS;CY",
		"CZECH REPUBLIC;CZ",
		"DENMARK;DK",
		"DJIBOUTI;DJ",
		"DOMINICA;DM",
		"DOMINICAN REPUBLIC;DO",
		"ECUADOR;EC",
		"EGYPT;EG",
		"EL SALVADOR;SV",
		"EQUATORIAL GUINEA;GQ",
		"ERITREA;ER",
		"ESTONIA;EE",
		"ETHIOPIA;ET",
		"FALKLAND ISLANDS (MALVINAS);FK",
		"FAROE ISLANDS;FO",
		"FIJI;FJ",
		"FINLAND;FI",
		"FRANCE;FR",
		"FRENCH GUIANA;GF",
		"FRENCH POLYNESIA;PF",
		"FRENCH SOUTHERN TERRITORIES;TF",
		"GABON;GA",
		"GAMBIA;GM",
		"GEORGIA;GE",
		"GERMANY;DE",
		"GHANA;GH",
		"GIBRALTAR;GI",
		"GREECE;GR",
		"GREENLAND;GL",
		"GRENADA;GD",
		"GUADELOUPE;GP",
		"GUAM;GU",
		"GUATEMALA;GT",
		"GUERNSEY;GG",
		"GUINEA;GN",
		"GUINEA-BISSAU;GW",
		"GUYANA;GY",
		"HAITI;HT",
		"HEARD ISLAND AND MCDONALD ISLANDS;HM",
		"HOLY SEE (VATICAN CITY STATE);VA",
		"HONDURAS;HN",
		"HONG KONG;HK",
		"HUNGARY;HU",
		"ICELAND;IS",
		"INDIA;IN",
		"INDONESIA;ID",
		"IRAN, ISLAMIC REPUBLIC OF;IR",
		"IRAQ;IQ",
		"IRELAND;IE",
		"ISLE OF MAN;IM",
		"ISRAEL;IL",
		"ITALY;IT",
		"JAMAICA;JM",
		"JAPAN;JP",
		"JERSEY;JE",
		"JORDAN;JO",
		"KAZAKHSTAN;KZ",
		"KENYA;KE",
		"KIRIBATI;KI",
		"KOREA, DEMOCRATIC PEOPLE'S REPUBLIC OF;KP",
		"KOREA, REPUBLIC OF;KR",
		"KUWAIT;KW",
		"KYRGYZSTAN;KG",
		"LAO PEOPLE'S DEMOCRATIC REPUBLIC;LA",
		"LATVIA;LV",
		"LEBANON;LB",
		"LESOTHO;LS",
		"LIBERIA;LR",
		"LIBYA;LY",
		"LIECHTENSTEIN;LI",
		"LITHUANIA;LT",
		"LUXEMBOURG;LU",
		"MACAO;MO",
		"MACEDONIA, THE FORMER YUGOSLAV REPUBLIC OF;MK",
		"MADAGASCAR;MG",
		"MALAWI;MW",
		"MALAYSIA;MY",
		"MALDIVES;MV",
		"MALI;ML",
		"MALTA;MT",
		"MARSHALL ISLANDS;MH",
		"MARTINIQUE;MQ",
		"MAURITANIA;MR",
		"MAURITIUS;MU",
		"MAYOTTE;YT",
		"MEXICO;MX",
		"MICRONESIA, FEDERATED STATES OF;FM",
		"MOLDOVA, REPUBLIC OF;MD",
		"MONACO;MC",
		"MONGOLIA;MN",
		"MONTENEGRO;ME",
		"MONTSERRAT;MS",
		"MOROCCO;MA",
		"MOZAMBIQUE;MZ",
		"MYANMAR;MM",
		"NAMIBIA;NA",
		"NAURU;NR",
		"NEPAL;NP",
		"NETHERLANDS;NL",
		"NEW CALEDONIA;NC",
		"NEW ZEALAND;NZ",
		"NICARAGUA;NI",
		"NIGER;NE",
		"NIGERIA;NG",
		"NIUE;NU",
		"NORFOLK ISLAND;NF",
		"NORTHERN MARIANA ISLANDS;MP",
		"NORWAY;NO",
		"OMAN;OM",
		"PAKISTAN;PK",
		"PALAU;PW",
		"PALESTINIAN TERRITORY, OCCUPIED;PS",
		"PANAMA;PA",
		"PAPUA NEW GUINEA;PG",
		"PARAGUAY;PY",
		"PERU;PE",
		"PHILIPPINES;PH",
		"PITCAIRN;PN",
		"POLAND;PL",
		"PORTUGAL;PT",
		"PUERTO RICO;PR",
		"QATAR;QA",
		"RÉUNION;RE",
		"ROMANIA;RO",
		"RUSSIAN FEDERATION;RU",
		"RWANDA;RW",
		"SAINT BARTHÉLEMY;BL",
		"SAINT HELENA, ASCENSION AND TRISTAN DA CUNHA;SH",
		"SAINT KITTS AND NEVIS;KN",
		"SAINT LUCIA;LC",
		"SAINT MARTIN (FRENCH PART);MF",
		"SAINT PIERRE AND MIQUELON;PM",
		"SAINT VINCENT AND THE GRENADINES;VC",
		"SAMOA;WS",
		"SAN MARINO;SM",
		"SAO TOME AND PRINCIPE;ST",
		"SAUDI ARABIA;SA",
		"SENEGAL;SN",
		"SERBIA;RS",
		"SEYCHELLES;SC",
		"SIERRA LEONE;SL",
		"SINGAPORE;SG",
		"SINT MAARTEN (DUTCH PART);SX",
		"SLOVAKIA;SK",
		"SLOVENIA;SI",
		"SOLOMON ISLANDS;SB",
		"SOMALIA;SO",
		"SOUTH AFRICA;ZA",
		"SOUTH GEORGIA AND THE SOUTH SANDWICH ISLANDS;GS",
		"SOUTH SUDAN;SS",
		"SPAIN;ES",
		"SRI LANKA;LK",
		"SUDAN;SD",
		"SURINAME;SR",
		"SVALBARD AND JAN MAYEN;SJ",
		"SWAZILAND;SZ",
		"SWEDEN;SE",
		"SWITZERLAND;CH",
		"SYRIAN ARAB REPUBLIC;SY",
		"TAIWAN, PROVINCE OF CHINA;TW",
		"TAJIKISTAN;TJ",
		"TANZANIA, UNITED REPUBLIC OF;TZ",
		"THAILAND;TH",
		"TIMOR-LESTE;TL",
		"TOGO;TG",
		"TOKELAU;TK",
		"TONGA;TO",
		"TRINIDAD AND TOBAGO;TT",
		"TUNISIA;TN",
		"TURKEY;TR",
		"TURKMENISTAN;TM",
		"TURKS AND CAICOS ISLANDS;TC",
		"TUVALU;TV",
		"UGANDA;UG",
		"UKRAINE;UA",
		"UNITED ARAB EMIRATES;AE",
		"UNITED KINGDOM;GB",
		"UNITED STATES;US",
		"UNITED STATES MINOR OUTLYING ISLANDS;UM",
		"URUGUAY;UY",
		"UZBEKISTAN;UZ",
		"VANUATU;VU",
		"VENEZUELA, BOLIVARIAN REPUBLIC OF;VE",
		"VIET NAM;VN",
		"VIRGIN ISLANDS, BRITISH;VG",
		"VIRGIN ISLANDS, U.S.;VI",
		"WALLIS AND FUTUNA;WF",
		"WESTERN SAHARA;EH",
		"YEMEN;YE",
		"ZAMBIA;ZM",
		"ZIMBABWE;ZW" };
	
	/**
	 * Scans the array from the start and returns the name part of the first entry whose text ends
	 * with the given code. For example, getCountry("DE") passes 86 entries and stops at
	 * "GERMANY;DE", returning "GERMANY". An unknown code such as "ZZ" checks all 249 entries, so a
	 * miss is the slowest case.
	 */
	public static String getCountry(String code){
		// The search is linear, with no index or map, so each call costs up to 249 string
		// comparisons. Callers that look up many codes repeatedly pay that cost every time.
		for (int i = 0; i < countries.length; i++) {
			// The entry must end with a semicolon and the whole given code, so an empty or partial
			// code such as "" or "A" matches nothing. The match is case-sensitive, so "us" finds
			// nothing. A null code becomes the text ";null" and matches nothing.
			if (countries[i].endsWith(";" + code)){
				// The entry is split only after it has matched, so entries that don't match are
				// never split.
				String[] country = Tools.stringToStringArray(countries[i], ';');
				// Piece 0 is the name in the array's own spelling, upper case with its
				// punctuation. For "KOREA, REPUBLIC OF;KR" the caller gets "KOREA, REPUBLIC OF",
				// not the field name KOREA_REPUBLIC_OF.
				return country[0];
			}
		}
		// A miss returns an empty string rather than null, so callers must test for "" (or
		// isEmpty()) to detect an unknown, lowercase, empty or null code. A null check alone would
		// treat every miss as a found country.
		return "";
	}
	
	/**
	 * Returns the array length, 249, which is the exclusive upper bound for the index passed to
	 * getCountryName and getCountryCode. Valid indexes run from 0 to 248.
	 */
	public static int getCount(){
		// The value comes from the array, not from the public fields, so it tracks only entries
		// added to the array.
		return countries.length;
	}
	
	/**
	 * Returns the name part of the entry at the given position. For example, index 0 gives
	 * "AFGHANISTAN" and index 248 gives "ZIMBABWE". The entry is split again on every call, with
	 * nothing cached.
	 */
	public static String getCountryName(int index){
		// Indexing the array directly means a negative index, or one of 249 or more, throws
		// ArrayIndexOutOfBoundsException instead of returning "" the way getCountry does on a
		// miss.
		String[] country = Tools.stringToStringArray(countries[index], ';');
		return country[0];		
	}
	
	/**
	 * Returns the code part of the entry at the given position. For example, index 0 gives "AF"
	 * and index 248 gives "ZW". For one index, this method and getCountryName return the two
	 * halves of the same entry, which is how a caller pairs a displayed name with its code when
	 * walking the list.
	 */
	public static String getCountryCode(int index){
		// The same out-of-range rule as getCountryName applies. Any index outside 0 to getCount()
		// - 1 throws before the split is reached.
		String[] country = Tools.stringToStringArray(countries[index], ';');
		// Piece 1 is the text after the semicolon. Because each entry has exactly one semicolon,
		// that piece is the whole two-letter code with nothing trailing.
		return country[1];		
	}
}
