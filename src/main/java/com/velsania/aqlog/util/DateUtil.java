package com.velsania.aqlog.util;

import android.content.Context;
import android.content.res.Resources;

import com.velsania.aqlog.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DateUtil {

	/**
	 * Keys are country + "_" + language, for example "AT_de". Keys that start with "_" match
	 * locales without a country. For a key that is put more than once, the last put wins.
	 */
	private static Map<String, String> formats = new HashMap<String, String>();

	static {
		formats.put("_af", "EEEE dd MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_am", "EEEE, d MMMM");
		formats.put("_az", "EEEE, d, MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_be", "EEEE, d MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_bg", "dd MMMM, EEEE"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("BG_bg", "dd MMMM, EEEE"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_ca", "EEEE d MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("ES_ca", "EEEE d MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_cs", "EEEE, d. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("CZ_cs", "EEEE, d. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_da", "EEEE 'den' d. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("DK_da", "EEEE 'den' d. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_de", "EEEE, d. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("AT_de", "EEEE, dd. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("BE_de", "EEEE, d. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("CH_de", "EEEE, d. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("DE_de", "EEEE, d. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("LI_de", "EEEE, d. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("LU_de", "EEEE, d. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_el", "EEEE, d MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("GR_el", "EEEE, d MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_en", "EEEE, MMMM d"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("AU_en", "EEEE, d MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("BE_en", "EEEE d MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("BW_en", "EEEE dd MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("BZ_en", "EEEE, MMMM d"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("CA_en", "EEEE, d MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("GB_en", "EEEE, d MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("HK_en", "EEEE, d MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("IE_en", "EEEE d MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("IN_en", "EEEE d MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("JM_en", "EEEE, MMMM d"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("MH_en", "EEEE, MMMM d"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("MT_en", "EEEE, d MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("NA_en", "EEEE, MMMM d"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("NZ_en", "EEEE, d MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("PH_en", "EEEE, MMMM d"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("PK_en", "EEEE, MMMM d"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("RH_en", "EEEE dd MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("SG_en", "EEEE, d MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("TT_en", "EEEE, MMMM d"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("US_en", "EEEE, MMMM d"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("VI_en", "EEEE, MMMM d"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("ZA_en", "EEEE dd MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("ZW_en", "EEEE dd MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_es", "EEEE d 'de' MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("AR_es", "EEEE d 'de' MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("BO_es", "EEEE d 'de' MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("CL_es", "EEEE d 'de' MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("CO_es", "EEEE d 'de' MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("CR_es", "EEEE d 'de' MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("DO_es", "EEEE d 'de' MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("EC_es", "EEEE d 'de' MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("ES_es", "EEEE d 'de' MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("GT_es", "EEEE d 'de' MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("HN_es", "EEEE dd 'de' MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("MX_es", "EEEE d 'de' MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("NI_es", "EEEE d 'de' MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("PA_es", "EEEE d 'de' MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("PE_es", "EEEE d 'de' MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("PR_es", "EEEE d 'de' MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("PY_es", "EEEE d 'de' MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("SV_es", "EEEE d 'de' MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("US_es", "EEEE d 'de' MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("UY_es", "EEEE d 'de' MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("VE_es", "EEEE d 'de' MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_et", "EEEE, d. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_eu", "EEEE, MMMM'ren' dd'a'"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_fi", "cccc, d. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("FI_fi", "cccc, d. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_fil", "EEEE, MMMM dd"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("PH_fil", "EEEE, MMMM dd"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_fr", "EEEE d MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("BE_fr", "EEEE d MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("CA_fr", "EEEE d MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("CH_fr", "EEEE, d MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("FR_fr", "EEEE d MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("LU_fr", "EEEE d MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("MC_fr", "EEEE d MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_gl", "EEEE dd MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_iw", "EEEE, d \u05d1MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("IL_iw", "EEEE, d \u05d1MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_hi", "EEEE, d MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("IN_hi", "EEEE, d MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_hr", "EEEE, d. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("HR_hr", "EEEE, d. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_hu", "MMMM d., EEEE"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("HU_hu", "MMMM d., EEEE"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_hy", "EEEE, MMMM d"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_in", "EEEE, dd MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("ID_in", "EEEE, dd MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_it", "EEEE d MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("CH_it", "EEEE, d MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("IT_it", "EEEE d MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_ja", "M\u6708d\u65e5EEEE"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("JP_ja", "M\u6708d\u65e5EEEE"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_ka", "EEEE, MMMM dd"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_kk", "EEEE, d MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_ko", "M\uc6d4 d\uc77c EEEE"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("KR_ko", "M\uc6d4 d\uc77c EEEE"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_lt", "'m'. MMMM d 'd'., EEEE"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("LT_lt", "'m'. MMMM d 'd'., EEEE"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_lv", "EEEE, d. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("LV_lv", "EEEE, d. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_mk", "EEEE, dd MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_ms", "EEEE, d MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_nb", "EEEE d. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("NO_nb", "EEEE d. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_nl", "EEEE d MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("BE_nl", "EEEE d MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("NL_nl", "EEEE d MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_pl", "EEEE, d MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("PL_pl", "EEEE, d MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_ps", "EEEE \u062f MMMM d"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_pt", "EEEE, d 'de' MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("BR_pt", "EEEE, d 'de' MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("PT_pt", "EEEE, d 'de' MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_rm", "EEEE, d. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_ro", "EEEE, d MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("RO_ro", "EEEE, d MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_ru", "EEEE, d MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("RU_ru", "EEEE, d MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("UA_ru", "EEEE, d MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_sk", "EEEE, d. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("SK_sk", "EEEE, d. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_sl", "EEEE, dd. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("SI_sl", "EEEE, dd. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_sr", "EEEE, dd. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("BA_sr", "EEEE, dd. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("CS_sr", "EEEE, dd. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("CYRL_sr", "EEEE, dd. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("CYRL_sr", "EEEE, dd. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("CYRL_sr", "EEEE, dd. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("CYRL_sr", "EEEE, dd. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("CYRL_sr", "EEEE, dd. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("CYRL_sr", "EEEE, dd. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("LATN_sr", "EEEE, dd. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("LATN_sr", "EEEE, dd. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("LATN_sr", "EEEE, dd. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("LATN_sr", "EEEE, dd. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("LATN_sr", "EEEE, dd. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("LATN_sr", "EEEE, dd. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("ME_sr", "EEEE, dd. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("RS_sr", "EEEE, dd. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("YU_sr", "EEEE, dd. MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_sv", "EEEE'en' 'den' d:'e' MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("FI_sv", "EEEE'en' 'den' d:'e' MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("SE_sv", "EEEE'en' 'den' d:'e' MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_sw", "EEEE, d MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_th", "EEEE\u0e17\u0e35\u0e48 d MMMM G"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("TH_th", "EEEE\u0e17\u0e35\u0e48 d MMMM G"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_tr", "d MMMM EEEE"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("TR_tr", "d MMMM EEEE"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_uk", "EEEE, d MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("UA_uk", "EEEE, d MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_uz", "EEEE, MMMM dd"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_vi", "EEEE, 'ng\u00e0y' dd MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("VN_vi", "EEEE, 'ng\u00e0y' dd MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_zh", "M\u6708d\u65e5EEEE"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("CN_zh", "M\u6708d\u65e5EEEE"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("HK_zh", "M\u6708d\u65e5EEEE"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("HANS_zh", "M\u6708d\u65e5EEEE"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("HANS_zh", "M\u6708d\u65e5EEEE"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("HANS_zh", "M\u6708d\u65e5EEEE"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("HANS_zh", "M\u6708d\u65e5EEEE"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("HANT_zh", "M\u6708d\u65e5EEEE"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("HANT_zh", "M\u6708d\u65e5EEEE"); //$NON-NLS-1$ //$NON-NLS-2$
		// This entry is overwritten by the next put of the same key.
		formats.put("HANT_zh", "MM\u6708dd\u65e5EEEE"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("HANT_zh", "M\u6708d\u65e5EEEE"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("MO_zh", "MM\u6708dd\u65e5EEEE"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("SG_zh", "M\u6708d\u65e5EEEE"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("TW_zh", "M\u6708d\u65e5EEEE"); //$NON-NLS-1$ //$NON-NLS-2$
		formats.put("_zu", "EEEE dd MMMM"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static String DEFAULT_FORMAT = "EEEE, d MMMM";

	/**
	 * Date then time, joined by one space, both in the user's system date and time settings.
	 */
	public static String formatDateFull(Context ctx, Date dt) {
		java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(ctx);
		java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(ctx);
		String selectedDateString = dateFormat.format(dt);
		selectedDateString += " " + timeFormat.format(dt);
		return selectedDateString;
	}
	
	/**
	 * Returns the day, month and year field characters in the user's preferred order, not a
	 * pattern.
	 */
	public static String getDateFormat(Context ctx) {
		char[] format = android.text.format.DateFormat.getDateFormatOrder(ctx);
		return new String(format);
	}

	/**
	 * The context is not used; the pattern comes from the default locale through the formats
	 * table.
	 */
	public static String formatDate(Context ctx, Date dt) {
		return getFullDateInstanceWithoutYears().format(dt);
	}

	public static String formatDateSimple(Context ctx, Date dt) {
		return android.text.format.DateFormat.getDateFormat(ctx).format(dt);
	}

	public static boolean is24h(Context ctx) {
		return android.text.format.DateFormat.is24HourFormat(ctx);
	}

	/**
	 * Compares only the calendar day in the default time zone, ignoring the time of day. The
	 * result is a difference, not just -1/0/1. For example, 1 March against 28 February of the
	 * same year gives 2 - 1 = 1, from the 0-based month.
	 */
	@SuppressWarnings("deprecation")
	public static int compare(Date a, Date b){
		if(a.getYear() != b.getYear()){
			return a.getYear() - b.getYear();
		}
		if(a.getMonth() != b.getMonth()){
			return a.getMonth() - b.getMonth();
		}
		return a.getDate() - b.getDate();
	}

	/**
	 * Same day-only comparison as the Date overload, but in each Calendar's own zone. This is an
	 * instance method, so callers need a DateUtil object.
	 */
	public int compare(Calendar a, Calendar b){
		if(a.get(Calendar.YEAR) != b.get(Calendar.YEAR)){
			return a.get(Calendar.YEAR) - b.get(Calendar.YEAR);
		}
		if(a.get(Calendar.MONTH) != b.get(Calendar.MONTH)){
			return a.get(Calendar.MONTH) - b.get(Calendar.MONTH);
		}
		return a.get(Calendar.DAY_OF_MONTH) - b.get(Calendar.DAY_OF_MONTH);
	}
	
	
	/**
	 * Buckets the distance in whole calendar days. A month is counted as 28 days and a year as 12
	 * of those, which is 336 days.
	 */
	public static String getRelativeTimeSpanString(Context context, long when) {
		Resources res = context.getResources();
		
		String diffString = "";
		Calendar now = new GregorianCalendar();
		Calendar today = new GregorianCalendar();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);

		// Compared against the current instant, not midnight, so any later time today still counts
		// as future.
		if (when > now.getTimeInMillis()) {
			diffString = res.getString(R.string.date_future);
		} else {
			Calendar whenCal = new GregorianCalendar();
			whenCal.setTimeInMillis(when);
			// From here on, now holds midnight of the target day, not the current time.
			now = whenCal;
			now.set(Calendar.HOUR_OF_DAY, 0);
			now.set(Calendar.MINUTE, 0);
			now.set(Calendar.SECOND, 0);
			now.set(Calendar.MILLISECOND, 0);
			// Both values are local midnights, so this counts calendar days. For example,
			// yesterday at 23:59 gives 1. Rounded, as a day across a summer-time change is 23 or 25 hours.
			long diff = Math.round((today.getTimeInMillis() - now.getTimeInMillis()) / (double) TimeUnit.DAYS.toMillis(1));
			if (diff == 0) {
				diffString = res.getString(R.string.date_today);
			} else if (diff == 1) {
				diffString = res.getString(R.string.date_yesterday);
			} else if (diff < 4 * 7) {
				String format = res.getString(R.string.date_days_ago);
				diffString = String.format(format, diff);
			} else if ((diff / 7) < 4 * 2) {
				diff = diff / 7;
				String format = res.getString(R.string.date_weeks_ago);
				diffString = String.format(format, diff);
			} else if ((diff / 7 / 4) < 12) {
				diff = diff / 7 / 4;
				String format = res.getString(R.string.date_months_ago);
				diffString = String.format(format, diff);
			} else if ((diff / 7 / 4 / 12) == 1) {
				diffString = res.getString(R.string.date_one_year_ago);
			} else if ((diff / 7 / 4 / 12) < 3) {
				diff = diff / 7 / 4 / 12;
				String format = res.getString(R.string.date_years_ago);
				diffString = String.format(format, diff);
			} else {
				diffString = res.getString(R.string.date_long_time_ago);
			}
		}
		return diffString;
	}
	
	/**
	 * Weekday, day and month without the year, chosen by the default locale. Locales not in the
	 * table fall back to DEFAULT_FORMAT. For example, Locale("de", "AT") gives "EEEE, dd. MMMM".
	 */
	public static SimpleDateFormat getFullDateInstanceWithoutYears() {

		Locale cur = Locale.getDefault();
		String key = cur.getCountry()+"_"+cur.getLanguage();
		String pat = DEFAULT_FORMAT;
		if (formats.containsKey(key)) {
			pat = formats.get(key);
		}

		// A new instance on each call means callers never share a SimpleDateFormat, which is not
		// thread-safe. Names are rendered in the default locale.
		return new SimpleDateFormat(pat);
	}
	
	/**
	 * The cast relies on getDateInstance returning a SimpleDateFormat.
	 */
	public static SimpleDateFormat getMediumDateInstanceWithoutYears() {
		SimpleDateFormat sdf = (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
		// Removes each run of y together with the non-letter characters around it and a quoted
		// text right before or after it, so quotes stay paired. For example, "MMM d, y" becomes
		// "MMM d" and "d 'de' MMM 'de' y" becomes "d 'de' MMM".
		sdf.applyPattern(sdf.toPattern().replaceAll("([^\\p{Alpha}']*'[^']*')?[^\\p{Alpha}']*y+[^\\p{Alpha}']*('[^']*'[^\\p{Alpha}']*)?", ""));
		return sdf;
	}
	
	/**
	 * Only Saturday and Sunday count as the weekend, whatever the locale. The day is taken in the
	 * default time zone.
	 */
	public static boolean isWeekend(Date logDate) {
		Calendar c = Calendar.getInstance();
		c.setTime(logDate);
		int day = c.get(Calendar.DAY_OF_WEEK);
		if(day == Calendar.SATURDAY || day == Calendar.SUNDAY) {
			return true;
		}
		return false;
	}

}
