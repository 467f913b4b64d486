/*
 * Converts an .xlsx or .xls workbook into one HTML string, picking the parser from the isXlsx flag
 * rather than from the file itself. Each sheet becomes a <table>, each row a <tr> and each cell a
 * <td>, with text passed through escapeHtml. The per-sheet tables are joined with no separator and
 * delivered through the promise. Any failure while opening or parsing rejects with an empty
 * string.
 */
package uts.sdk.modules.msNativeCall

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSPromise
import io.dcloud.uts.console
import java.io.FileInputStream
import org.apache.poi.hssf.usermodel.HSSFWorkbook
import org.apache.poi.ss.usermodel.CellType
import org.apache.poi.ss.usermodel.Workbook
import org.apache.poi.xssf.usermodel.XSSFWorkbook

/**
 * Escapes the five HTML-significant characters so cell text cannot open or close tags in the
 * generated table, e.g. "a<b" becomes "a&lt;b".
 */
private fun escapeHtml(text: String): String {
	val sb = StringBuilder(text.length)
	for (c in text) {
		when (c) {
			'&' -> sb.append("&amp;")
			'<' -> sb.append("&lt;")
			'>' -> sb.append("&gt;")
			'"' -> sb.append("&quot;")
			'\'' -> sb.append("&#39;")
			else -> sb.append(c)
		}
	}
	return sb.toString()
}

val readExcelFileFunction = fun(filePath: String, isXlsx: Boolean): UTSPromise<String> {
		return UTSPromise({ resolve, reject ->
			if (isXlsx) {
				try {
					// The use call below closes this stream as soon as the workbook has been
					// parsed, including when parsing throws.
					val inputStream = FileInputStream(filePath) //获取文件流
					// 创建工作簿对象
					val workBook: Workbook = inputStream.use { XSSFWorkbook(it) }
					// 获取工作表个数
					val numSheet = workBook.getNumberOfSheets()
					// A workbook with no sheets resolves to an empty string, not to empty table
					// markup.
					if (numSheet > 0) {
						// 表格内容
						var strHtmlTable = ""
						val htmlList: UTSArray<String> = UTSArray()
						for (i in 0 until numSheet) {
							// 获取指定索引的工作表对象
							val sheet = workBook.getSheetAt(i)
							// This is reassigned for each sheet rather than appended to, so each
							// entry pushed to htmlList holds exactly one table; two sheets join
							// into "<table>…</table><table>…</table>".
							strHtmlTable = "<table>" //创建<table>标签
							// POI's iterators visit only the rows and cells stored in the file, so
							// a skipped row or cell adds no <tr> or <td>.
							for (row in sheet.iterator()) { //根据行数量循环
								strHtmlTable += "<tr>" //创建<tr>标签
								for (cell in row) { //根据列数量循环【每一个单元格】
									strHtmlTable += "<td>" //创建<td>标签
									//根据单元格的不同数据类型，调用其相应的方法获取其值，
									//然后添加到相应位置
									when (cell.cellType) {
										CellType.STRING -> strHtmlTable += escapeHtml(cell.getStringCellValue())
										// Numbers are appended as Kotlin Double text, so 5 becomes
										// "5.0" and dates stored as numbers appear as serial
										// values.
										CellType.NUMERIC -> strHtmlTable += cell.getNumericCellValue()
										// Formula cells contribute the formula text, such as
										// "SUM(A1:A2)", not its computed value.
										CellType.FORMULA -> strHtmlTable += escapeHtml(cell.getCellFormula())
										CellType.BOOLEAN -> strHtmlTable += cell.getBooleanCellValue()
										// Blank cells and all other types write a single space, so
										// no <td> is left empty.
										CellType.BLANK -> strHtmlTable += " "
										else -> strHtmlTable += " "
									}
									strHtmlTable += "</td>"
								}
								strHtmlTable += "</tr>"
							}
							strHtmlTable += "</table>"
							htmlList.push(strHtmlTable)
						}
						resolve(htmlList.join(""))
					} else {
						//获取工作表个数为零
						resolve("")
					}
				} catch (e: Throwable) {
					// 异常
					reject("")
				}
			} else {
				try {
					val inputStream = FileInputStream(filePath) //获取文件流
					// 创建工作簿对象
					val workBook: Workbook = inputStream.use { HSSFWorkbook(it) }
					// 获取工作表个数
					val numSheet = workBook.getNumberOfSheets()
					if (numSheet > 0) {
						// 表格内容
						var strHtmlTable = ""
						val htmlList: UTSArray<String> = UTSArray()
						for (i in 0 until numSheet) {
							// 获取指定索引的工作表对象
							val sheet = workBook.getSheetAt(i)
							strHtmlTable = "<table>" //创建<table>标签
							for (row in sheet.iterator()) { //根据行数量循环
								strHtmlTable += "<tr>" //创建<tr>标签
								for (cell in row) { //根据列数量循环【每一个单元格】
									strHtmlTable += "<td>" //创建<td>标签
									//根据单元格的不同数据类型，调用其相应的方法获取其值，
									//然后添加到相应位置
									when (cell.cellType) {
										CellType.STRING -> strHtmlTable += escapeHtml(cell.getStringCellValue())
										CellType.NUMERIC -> strHtmlTable += cell.getNumericCellValue()
										CellType.FORMULA -> strHtmlTable += escapeHtml(cell.getCellFormula())
										CellType.BOOLEAN -> strHtmlTable += cell.getBooleanCellValue()
										CellType.BLANK -> strHtmlTable += " "
										else -> strHtmlTable += " "
									}
									strHtmlTable += "</td>"
								}
								strHtmlTable += "</tr>"
							}
							strHtmlTable += "</table>"
							htmlList.push(strHtmlTable)
						}
						resolve(htmlList.join(""))
					} else {
						//获取工作表个数为零
						resolve("")
					}
				} catch (e: Throwable) {
					// Unlike the .xlsx branch, this branch logs the exception before rejecting.
					console.log(e)
					// 异常
					reject("")
				}
			}
		 })
}
