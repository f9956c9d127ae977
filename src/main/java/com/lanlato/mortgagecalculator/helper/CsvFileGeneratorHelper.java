package com.lanlato.mortgagecalculator.helper;

import com.lanlato.mortgagecalculator.bean.LoanAmortizationDetailsBean;
import com.lanlato.mortgagecalculator.bean.LoanCalculationBean;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class CsvFileGeneratorHelper {
	
	private static final String TAG = "CsvFileGeneratorHelper";

	private static final Character COMMA = ',';
	private static final Character LINE_SEPARATOR = '\n';

	/**
	 * Writes a header, then one row per schedule entry in the map's key order, skipping null
	 * entries. An IOException is only printed, and the File is still returned. The writer is
	 * closed in every case.
	 */
	public static File generateCsvFile(String filePath, String fileName, LoanCalculationBean loanCalculationBean) {

		Map<Integer, LoanAmortizationDetailsBean> scheduleMap = loanCalculationBean.getScheduleMap();
		Set<Integer> keySet = scheduleMap.keySet();

		File dir = null;
		FileWriter fileWriter = null;

		try {
			dir = new File(filePath);
			// Creates any missing directories. FileWriter then truncates an existing file rather
			// than appending to it.
			dir.mkdirs();

			// The name is joined with "/"; from here on, dir refers to the output file rather
			// than the directory.
			filePath = filePath + "/" + fileName;

			dir = new File(filePath);

			if(!dir.exists()) {
				dir.createNewFile();
			}
			
			fileWriter = new FileWriter(dir);
			fileWriter.append("Month");
			fileWriter.append(COMMA);
			fileWriter.append("Payment");
			fileWriter.append(COMMA);
			fileWriter.append("Interest");
			fileWriter.append(COMMA);
			fileWriter.append("Principal");
			fileWriter.append(COMMA);
			fileWriter.append("Balance");
			fileWriter.append(LINE_SEPARATOR);

			LoanAmortizationDetailsBean loanAmortizationDetailsBean;

			for(Integer key: keySet) {
				loanAmortizationDetailsBean = scheduleMap.get(key);
				if(loanAmortizationDetailsBean != null) {

					fileWriter.append(String.valueOf(key));
					fileWriter.append(COMMA);

					// Values are written as double text, so large amounts can appear in exponent
					// form, such as 1.0E7 for ten million. That form contains no commas, so the
					// fields need no quoting.
					fileWriter.append(String.valueOf(loanAmortizationDetailsBean.getMonthlyPayment().doubleValue()));
					fileWriter.append(COMMA);
					fileWriter.append(String.valueOf(loanAmortizationDetailsBean.getMonthlyInterest().doubleValue()));
					fileWriter.append(COMMA);
					fileWriter.append(String.valueOf(loanAmortizationDetailsBean.getPremiumRepaymentAmount().doubleValue()));
					fileWriter.append(COMMA);
					fileWriter.append(String.valueOf(loanAmortizationDetailsBean.getLoanBalance().doubleValue()));
					fileWriter.append(LINE_SEPARATOR);
				}
			}
			fileWriter.flush();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fileWriter != null) {
				try {
					fileWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return dir;
	}

	private static String trimCommaFormatterInValue(String formatCurrency) {
		return StringUtils.remove(formatCurrency, COMMA);
	}
}
