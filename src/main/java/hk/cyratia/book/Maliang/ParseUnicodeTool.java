/*
 * Turns a string of "\U"-prefixed hex code units into text. Quotes are removed and some
 * punctuation is rewritten into the same \U form first, so it survives the split. Then each chunk
 * longer than three characters is parsed as base 16, for example "0041" becomes char 65.
 */
package hk.cyratia.book.Maliang;

import android.content.Context;

public class ParseUnicodeTool {

	Context context;
	public ParseUnicodeTool(Context context){
		this.context = context;
	}
	public String getStr(String unicode){
		StringBuffer stringBuffer = new StringBuffer();
		
		unicode = unicode.trim();
		
		unicode=unicode.replaceAll("\\\"","");
		unicode=unicode.replaceAll("\\(","\\\\U0028");
		unicode=unicode.replaceAll("\\)","\\\\U0029");
		unicode=unicode.replaceAll(",","\\\\U002c");
		unicode=unicode.replaceAll("\\\\n","\\\\U5c\\\\U6e");
		unicode=unicode.replaceAll("\\.","\\\\U002e");
		unicode=unicode.replaceAll("\\:","\\\\U003a");
		unicode=unicode.replaceAll("\\?","\\\\U003f");
		
		// Splitting "\U0041\U0042" gives "", "0041" and "0042"; the empty leading chunk fails the
		// length check and is skipped.
		String[] parts = unicode.split("\\\\U");
		for(int i = 0; i < parts.length; i++){
			if (parts[i].length() > 3) {
				stringBuffer.append((char) Integer.parseInt(parts[i].trim(), 16));
			}
		}
		return stringBuffer.toString();
	}
}
