/*
 * Holds a fixed table from short engine labels to the detailed description strings filed under
 * each label, and answers the reverse question of which label a given description belongs to. The
 * map is filled once, when the class is initialized, by a double-brace initializer and is then
 * wrapped as unmodifiable. getEngineMappingMotor walks it key by key and string by string until
 * one description matches exactly. No state changes after class initialization, so calls can come
 * in any order.
 */
package com.selledor.ecodrive.database.car;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class EngineMapping {

	/**
	 * Each key maps to a list of one or more description strings. The anonymous HashMap subclass
	 * runs its put calls in an instance initializer, and unmodifiableMap makes put or remove on
	 * the exposed map throw UnsupportedOperationException. The ArrayList values are not wrapped,
	 * so a list fetched from the map can still be changed. Keys are compared exactly, so labels
	 * that differ only in case or spacing, such as "1.9 Multijet 120cv" and "1.9 Multijet 120 CV",
	 * are separate entries with different strings.
	 */
	public static Map<String, ArrayList<String>> commercialEngine2 = Collections.unmodifiableMap(new HashMap<String, ArrayList<String>>() {
		{
			put("0.9 TwinAir 65 CV", new ArrayList<String>() {
				{
					add("SGE  964  4V_MPI_MULTIAIR_2_I/CE_E5_STATUS  65CV 89Nm");
				}
			});
			put("1.2 69cv", new ArrayList<String>() {
				{
					add("FIRE  1242  2V_MPI_EVO_2_I/CE_E5  69CV 102Nm");
				}
			});
			put("1.4 16v 100cv", new ArrayList<String>() {
				{
					add("FIRE  1368  4V_MPI_I/CE_E5  98CV 125Nm");
				}
			});
			put("1.3 Multijet 16v 75cv", new ArrayList<String>() {
				{
					add("S-DE  1248  JTD_4V_DEC._I/CE_169-420_E5  75CV 145Nm");
				}
			});
			put("1.6 Multijet 16v 120cv", new ArrayList<String>() {
				{
					// A key may list several descriptions. These two differ only in the last
					// field, and getEngineMappingMotor returns this same key for either of them.
					add("FAM_B.Ds  1598  JTD_GV_4V_I/CE_198-199-844-848-955_E5  120CV 320Nm");
					add("FAM_B.Ds  1598  JTD_GV_4V_I/CE_198-199-844-848-955_E5  120CV 300Nm");
				}
			});
			put("1.2 8v 67 CV", new ArrayList<String>() {
				{
					add("FIRE  1242  2V_MPI_EVO_05_I/CE_E4  67CV 102Nm");
				}
			});
			put("1.4 8v 70 HP CNG", new ArrayList<String>() {
				{
					// Both strings resolve to "1.4 8v 70 HP CNG"; they differ only in the E4/E5
					// part.
					add("FIRE  1368  2V_MPI_EVO_2_CNG_I/CE_E4  70CV 104Nm");
					add("FIRE  1368  2V_MPI_EVO_2_CNG_I/CE_E5  70CV 104Nm");
				}
			});
			put("1.4 Multiair NA 105 CV", new ArrayList<String>() {
				{
					add("FIRE  1368  4V_MPI_MULTIAIR_I/CE_E5  105CV 130Nm");
				}
			});
			put("1.4 Turbo T-Jet 120cv", new ArrayList<String>() {
				{
					add("FIRE  1368  4V_MPI_T_I/CE_E4  120CV 206Nm");
				}
			});
			put("1.4 Multiair TC 16v 135 CV S&S", new ArrayList<String>() {
				{
					add("FIRE  1368  4V_MPI_T_MULTIAIR_I/CE_E5_STATUS  135CV 206Nm");
				}
			});
			put("1.4 16v Starjet 95 cv", new ArrayList<String>() {
				{
					add("FIRE  1368  4V_PDA_I/CE_E4  95CV 125Nm");
				}
			});
			put("1.3 Multijet 75 HP", new ArrayList<String>() {
				{
					add("S-DE  1248  JTD_4V_I/CE_E4  75CV 190Nm");
					add("S-DE  1248  JTD_4V_I/CE_139-312-199-843_E5  75CV 190Nm");
				}
			});
			put("1.3 MultiJet 16v 90 HP", new ArrayList<String>() {
				{
					add("S-DE  1248  JTD_GV_4V_I/CE_E4  90CV 200Nm");
				}
			});
			put("1.9 Multijet 130cv", new ArrayList<String>() {
				{
					add("FAM_B.Ds  1910  JTD_GV_2V_I/CE_E4  130CV 280Nm");
				}
			});
			put("1.9 Multijet 120cv", new ArrayList<String>() {
				{
					add("FAM_B.Ds  1910  JTD_GV_2V_I/CE_E4  120CV 280Nm");
				}
			});
			put("1.6 105cv Pur-O\u2082", new ArrayList<String>() {
				{
					add("FAM_B.Ds  1598  JTD_4V_I/CE_E4_DPF  105CV 290Nm");
				}
			});
			put("1.9 150cv", new ArrayList<String>() {
				{
					add("FAM_B.Ds  1910  JTD_GV_4V_I/CE_E4  150CV 305Nm");
				}
			});
			put("1.4 16v", new ArrayList<String>() {
				{
					add("FIRE  1368  4V_MPI_I/CE_E4  90CV 125Nm");
				}
			});
			put("1.8 Mpi 140 CV", new ArrayList<String>() {
				{
					add("FAM.1  1796  4V_MPI_I/CE_E4  140CV 175Nm");
				}
			});
			put("1.9 Multijet 150 CV", new ArrayList<String>() {
				{
					add("FAM_B.Ds  1910  JTD_GV_4V_I/CE_E4_DPF  150CV 320Nm");
				}
			});
			put("2.4 Multijet 200 CV", new ArrayList<String>() {
				{
					add("FAM_C.Ds  2387  JTD_GV_4V_I/CE_E4_DPF  200CV 400Nm");
				}
			});
			put("2.2 GDI 147 CV", new ArrayList<String>() {
				{
					add("L850  2198  4V_MPI_I/CE_E4  147CV 206Nm");
				}
			});
			put("2.0 Multijet 16v 165cv", new ArrayList<String>() {
				{
					add("FAM_B.Ds  1956  JTD_GV_4V_I/CE_198-844_E5  165CV 350Nm");
				}
			});
			put("1.6 Multijet 16v 90cv Pur-O\u2082", new ArrayList<String>() {
				{
					add("FAM_B.Ds  1598  JTD_4V_I/CE_E4_DPF  90CV 290Nm");
				}
			});
			put("1.4 8v", new ArrayList<String>() {
				{
					add("P.S.A._BZ  1360  2V_MPI_I/CE_E4  73CV 117Nm");
				}
			});
			put("1.9 Multijet 120 CV", new ArrayList<String>() {
				{
					add("FAM_B.Ds  1910  JTD_GV_2V_I/CE_E4_DPF  120CV 280Nm");
				}
			});
			put("1.4 8v 77 CV", new ArrayList<String>() {
				{
					add("FIRE  1368  2V_MPI_EVO_2_I/CE_E5  77CV 110Nm");
					add("FIRE  1368  2V_MPI_EVO_2_I/CE_E4  77CV 110Nm");
				}
			});
			put("1.6 Multijet 105 CV", new ArrayList<String>() {
				{
					add("FAM_B.Ds  1598  JTD_4V_I/CE_E5  105CV 290Nm");
				}
			});
			put("1.6 MultiJet 16v 105 HP S&S", new ArrayList<String>() {
				{
					add("FAM_B.Ds  1598  JTD_4V_I/CE_263_E5  105CV 290Nm");
				}
			});
			put("2.0 MultiJet 16v 135 HP S&S", new ArrayList<String>() {
				{
					add("FAM_B.Ds  1956  JTD_4V_I/CE_263_TARGET_E5  135CV 320Nm");
				}
			});
			put("1.4 Turbo T-jet 16v Metano", new ArrayList<String>() {
				{
					add("FIRE  1368  4V_MPI_T_CNG_I/CE_E5  120CV 206Nm");
				}
			});
			put("0.9 Twinair 85HP", new ArrayList<String>() {
				{
					add("SGE  875  4V_MPI_T_MULTIAIR_I/CE_E5  85CV 145Nm");
				}
			});
			put("1.4 MultiAir 140 CV", new ArrayList<String>() {
				{
					add("FIRE  1368  4V_MPI_T_MULTIAIR_I/CE_E5_STATUS  135CV 230Nm");
				}
			});
			put("1.3 MultiJet II 95HP", new ArrayList<String>() {
				{
					add("S-DE  1248  JTD_GV_4V_I/CE_199-330-955_E5  85CV 200Nm");
				}
			});
			put("2.2 MultiJet 100 HP", new ArrayList<String>() {
				{
					add("P.S.A._DS  2198  HDI_4V_I/CE_E4  100CV 250Nm");
				}
			});
			put("2.3 MultiJet 120 HP", new ArrayList<String>() {
				{
					add("SOFIM_DS  2287  JTD_4V_I/CE_E4  120CV 320Nm");
				}
			});
			put("3.0 MultiJet 160 HP", new ArrayList<String>() {
				{
					add("SOFIM_DS  2998  JTD_4V_I/CE_E4  157CV 400Nm");
				}
			});
			put("1.3 MultiJet 16v 90 HP S&S", new ArrayList<String>() {
				{
					add("S-DE  1248  JTD_GV_4V_I/CE_263_E5  90CV 200Nm");
					add("S-DE  1248  JTD_GV_4V_I/CE_E4_DPF  90CV 200Nm");
				}
			});
			put("1.4 MPI 16v 95 HP", new ArrayList<String>() {
				{
					add("FIRE  1368  4V_MPI_I/CE_E4  95CV 125Nm");
				}
			});
			put("1.6 MultiJet 16v 105 HP", new ArrayList<String>() {
				{
					add("FAM_B.Ds  1598  JTD_4V_I/CE_263_E4  105CV 290Nm");
					add("FAM_B.Ds  1598  JTD_4V_I/CE_198-844-940-330_E5  105CV 290Nm");
				}
			});
			put("1.6 MultiJet 16v 90 HP S&S", new ArrayList<String>() {
				{
					add("FAM_B.Ds  1598  JTD_4V_I/CE_263_E5  90CV 290Nm");
					add("FAM_B.Ds  1598  JTD_4V_I/CE_263_E5  90CV 206Nm");
				}
			});
			put("1.3 MultiJet 16v 75 HP", new ArrayList<String>() {
				{
					add("S-DE  1248  JTD_4V_I/CE_225_E5  75CV 190Nm");
				}
			});
			put("1.4L 16v MultiAir\u00ae", new ArrayList<String>() {
				{
					add("FIRE  1368  4V_MPI_MULTIAIR_USA_91RON_E5  97CV 125Nm");
				}
			});
			put("1.3 MultiJet 16v 95 HP", new ArrayList<String>() {
				{
					add("S-DE  1248  JTD_GV_4V_I/CE_199-312-846-848_E5  95CV 200Nm");
					add("S-DE  1248  JTD_GV_4V_I/CE_225-330-955_E5  95CV 200Nm");
				}
			});
			put("1.4 MPI 16v 95 HP S&S", new ArrayList<String>() {
				{
					add("FIRE  1368  4V_MPI_I/CE_E5  95CV 125Nm");
				}
			});
		}

	});

	/**
	 * Returns the key whose list holds a string equal to engine, or null when none does. Matching
	 * uses String.equals, so case and every space count, and the stored strings use two spaces
	 * between most fields. For example, "FIRE  1242  2V_MPI_EVO_2_I/CE_E5  69CV 102Nm" returns
	 * "1.2 69cv". The same text with single spaces returns null, and a null engine also returns
	 * null because equals(null) is false.
	 */
	public static String getEngineMappingMotor(String engine) {
		// Scans every list under every key, so the cost grows with the total number of strings.
		// HashMap iteration order is unspecified, so if one string were listed under two keys,
		// either key could be returned.
		for (String model : commercialEngine2.keySet()) {
			for (String engineModel : commercialEngine2.get(model)) {
				if (engineModel.equals(engine))
					return model;
			}
		}
		return null;
	}

}
