package net.privatra.waf.mvc.support;

public class SqlProcessUtil {

	/**
	 * Clauses that end a WHERE clause; the condition goes before them.
	 */
	private static final String[] AFTER_WHERE = {"GROUP", "ORDER", "HAVING", "UNION"};

	/**
	 * Example: "select * from t where a=1 order by b" with "b>2" becomes "select * from t where
	 * (b>2) AND (a=1) order by b". Without a WHERE it becomes "select * from t WHERE b>2 order by
	 * b". A WHERE that starts the condition is dropped.
	 */
	public static String addConditionInSql(String sql, String condition) {
		final String WHERE = "WHERE";
		if (condition == null) {
			return sql;
		}
		String upperCaseSql = sql.toUpperCase();
		String upperCaseCondition = condition.toUpperCase();

		// Only a WHERE of its own counts, here and in the query, not one in a subquery, a literal or
		// a longer name
		int conditionWhere = indexOfWord(upperCaseCondition, WHERE, 0);
		if (conditionWhere >= 0) {
			condition = condition.substring(conditionWhere + WHERE.length());
		}

		int position = indexOfWord(upperCaseSql, WHERE, 0);
		int end = upperCaseSql.length();
		for (int i = 0; i < AFTER_WHERE.length; i++) {
			// The search starts at the WHERE, and the earliest clause found ends the original
			// condition.
			int clause = indexOfWord(upperCaseSql, AFTER_WHERE[i], Math.max(position, 0));
			if (clause >= 0 && clause < end) {
				end = clause;
			}
		}

		String result = "";
		if (position >= 0) {
			//where及之前的部分
			result += sql.substring(0, position + WHERE.length());

			//插入sql的where之后, 原条件加括号, 其中的OR不会绕过插入的条件
			result += " (" + condition + ")";

			result += " AND (";
			//接上原where之后的部分
			result += sql.substring(position + WHERE.length(), end).trim() + ")";
		} else {
			// In this case the condition is not bracketed, since nothing else stands in the WHERE.
			result += sql.substring(0, end).trim() + " " + WHERE;
			result += " " + condition;
		}
		if (end < sql.length()) {
			result += " " + sql.substring(end);
		}

		return result;

	}

	/**
	 * The first place from "from" where word stands whole, outside brackets and quotes, or -1.
	 */
	private static int indexOfWord(String upperCaseSql, String word, int from) {
		// A doubled quote inside a literal toggles twice, so the quoted state stays right.
		int depth = 0;
		boolean quoted = false;
		for (int i = from; i < upperCaseSql.length(); i++) {
			char c = upperCaseSql.charAt(i);
			if (c == '\'') {
				quoted = !quoted;
			} else if (!quoted && c == '(') {
				depth++;
			} else if (!quoted && c == ')') {
				depth--;
			} else if (!quoted && depth == 0 && upperCaseSql.startsWith(word, i)
					&& (i == 0 || !Character.isJavaIdentifierPart(upperCaseSql.charAt(i - 1)))
					&& (i + word.length() == upperCaseSql.length()
							|| !Character.isJavaIdentifierPart(upperCaseSql.charAt(i + word.length())))) {
				return i;
			}
		}
		return -1;
	}
}
