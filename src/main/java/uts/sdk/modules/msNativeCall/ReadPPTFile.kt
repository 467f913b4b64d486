/*
 * Extracts plain text from a .pptx or .ppt presentation, picking the parser from the isPptx flag.
 * Slides are visited in order, and within each slide its shapes are visited in list order. The
 * text of each text shape is appended with no separator between shapes or slides. The promise
 * resolves with the joined text, which may be empty, and any failure is logged and rejects with an
 * empty string.
 */
package uts.sdk.modules.msNativeCall

import io.dcloud.uts.UTSPromise
import io.dcloud.uts.console
import java.io.FileInputStream
import org.apache.poi.hslf.usermodel.HSLFPlaceholder
import org.apache.poi.hslf.usermodel.HSLFSlideShow
import org.apache.poi.hslf.usermodel.HSLFTextShape
import org.apache.poi.xslf.usermodel.XMLSlideShow
import org.apache.poi.xslf.usermodel.XSLFTextShape

val readPPTFileFunction = fun(filePath: String, isPptx: Boolean): UTSPromise<String> {
		return UTSPromise({ resolve, reject ->
			if (isPptx) {
				try {
					val strBuild = StringBuilder();
					//创建文件流对象
					val fileInputStream = FileInputStream(filePath);
					//创建xmlslideShow 对象，传入文件流对象
					val xmlslideShow = fileInputStream.use { XMLSlideShow(it) };
					//读取文档，获取文档中的所有页对象，添加到集合List中去；
					val slides = xmlslideShow.getSlides();
					// Slide order sets the output order, so slides titled "Intro" and "Plan" come
					// out as "IntroPlan".
					for (i in 0 until slides.size) {
						val shapes = slides.get(i).getShapes();
						for (j in 0 until shapes.size) {
							val shape = shapes.get(j);
							// Only top-level text shapes are read. Shapes of any other kind,
							// including groups, contribute nothing.
							if (shape  is XSLFTextShape) {
								val text = shape.getText();
								if (text != null) {
									strBuild.append(text);
								}
							}
						}

					}
					val text = strBuild.toString();
					resolve(text);
				} catch (e: Throwable) {
					console.log(e)
					reject("")
				}
			} else {
				try {
					val strBuild = StringBuilder();
					//创建文件流对象
					val fileInputStream = FileInputStream(filePath);
					//创建slideShow 对象，传入文件流对象
					val slideShow = fileInputStream.use { HSLFSlideShow(it) };
					
					//读取文档，获取文档中的所有页对象，添加到集合List中去；
					val slides = slideShow.getSlides();
					for (i in 0 until  slides.size) {
						val shapes = slides.get(i).getShapes();
						for (j in 0 until shapes.size) {
							// The index and type of every shape are logged as it is visited,
							// whether or not it holds text.
							console.log(j)
							console.log( shapes.get(j).getShapeType());
							val shape = shapes.get(j);
							if (shape  is HSLFTextShape) {
								val text = shape.getText();
								console.log(text);
								if (text != null) {
									strBuild.append(text);
								}
							}
							if (shape  is HSLFPlaceholder) {
								var text = shape.getText();
								if (text != null) {
									strBuild.append(text);
								}
							}
						}
					
					}
					val text = strBuild.toString();
					resolve(text);
				} catch (e: Throwable) {
					console.log(e)
					reject("")
				}
			}
			
		 })
}
