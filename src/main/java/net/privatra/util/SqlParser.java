package net.privatra.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.privatra.commons.exception.BaseRuntimeException;

/**
 * sql解析器，读取sql文件，解析成可以执行sql对象<br>
 *
 */
public class SqlParser {
	
	/**
	 * Compared with equals, so any value other than "row" or "normal" parses no statements at all.
	 */
	private String delimiterType="normal";
	private String delimiter=";";
	/**
	 * Files are decoded with GBK unless setCharSet is called before load.
	 */
	private String charSet="GBK";
	
	/**
	 * 使用;做分隔符,支持多行sql
	 */
	public static final String DELIMITER_NORMAL="normal";
	/**
	 * 使用换行做分隔符
	 */
	public static final String DELIMITER_ROW="row";
	
	/**
	 * Statements collect across load calls until clear, so one parser can merge several files.
	 */
	private List sql=new ArrayList<String>();
	
	public SqlParser() {}
	/**
	 * 读取sql文件，读取的sql文件必须使用换行
	 * @param input
	 */
	public void load(InputStream input){
		try {			
			BufferedReader reader = new BufferedReader(new InputStreamReader(input, charSet));
			String line=null;		
			String one="";
			while((line=reader.readLine())!=null){
				line=line.trim();					
				// Lines starting with //, -- or the word REM in any case are skipped whole; comments
				// after code on a line are kept.
				if(line.startsWith("//") || line.startsWith("--") || line.length()>=3 && "REM".equalsIgnoreCase(line.substring(0,3))
						&& (line.length()==3 || Character.isWhitespace(line.charAt(3)))){
					continue;
				}
				if(delimiterType.equals(DELIMITER_ROW)){
					// In row mode each non-empty line is one statement, and a trailing semicolon
					// is kept.
					if(!line.equals("")){
						sql.add(line);
					}
				}else{
					// Lines are joined with a space so a statement can span lines; a delimiter is
					// seen only at the end of a trimmed line.
					one+=" "+line;
					if(delimiterType.equals(DELIMITER_NORMAL)
							&& one.endsWith(delimiter)){											
						// For example " insert into t values (1);" becomes "insert into t values
						// (1)".
						one=one.substring(0, one.length()-delimiter.length()).trim();
						// A lone semicolon leaves an empty string, which is not reset, so the
						// following lines are appended to it.
						if(!one.equals("")){
							sql.add(one);	
							one="";
						}												
					}					
				}
			}			
			// The last statement may end without its delimiter
			if(delimiterType.equals(DELIMITER_NORMAL) && !one.trim().equals("")){
				sql.add(one.trim());
			}
		} catch (UnsupportedEncodingException e) {
			throw new BaseRuntimeException("SqlParser读取sql文件出错", e);
		} catch (IOException e) {
			throw new BaseRuntimeException("SqlParser读取sql文件出错", e);
		}		 
	}
	/**
	 * 返回sql列表
	 * @return
	 */
	public String[] getSql(){
		// Returns a snapshot; adding later does not change arrays already handed out.
		return (String[])sql.toArray(new String[sql.size()]);
	}
	/**
	 * @return Returns the charSet.
	 */
	public String getCharSet() {
		return charSet;
	}
	/**
	 * @param charSet The charSet to set.
	 */
	public void setCharSet(String charSet) {
		this.charSet = charSet;
	}
	/**
	 * @return Returns the delimiterType.
	 */
	public String getDelimiterType() {
		return delimiterType;
	}
	/**
	 * @param delimiterType The delimiterType to set.
	 */
	public void setDelimiterType(String delimiterType) {
		this.delimiterType = delimiterType;
	}	
	/**
	 * 清空sql 列表
	 */
	public void clear(){
		sql.clear();
	}
}
