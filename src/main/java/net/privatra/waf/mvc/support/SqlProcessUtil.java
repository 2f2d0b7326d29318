package net.privatra.waf.mvc.support;

public class SqlProcessUtil {

	public static String addConditionInSql(String sql, String condition) {
		final String WHERE = "WHERE";
		if (condition == null) {
			return sql;
		}
		String upperCaseSql = sql.toUpperCase();
		String upperCaseCondition = condition.toUpperCase();

		if (upperCaseCondition.indexOf(WHERE) >= 0) {
			condition = condition.substring(upperCaseCondition.indexOf(WHERE)
					+ WHERE.length());
		}

		String result = "";
		if (upperCaseSql.indexOf(WHERE) >= 0) {
			int position = upperCaseSql.indexOf(WHERE);
			//where及之前的部分
			result += sql.substring(0, position + WHERE.length());

			//插入sql的where之后
			result += " " + condition;

			result += " AND ";
			//接上原where之后的部分
			result += sql.substring(position + WHERE.length());
		} else {
			result += sql + " " + WHERE;
			result += " " + condition;
		}

		return result;

	}
}
