/*
 * Renders a random code of digits or capital letters as a JPEG and stores the same code in the
 * HTTP session, so a later request can compare user input with it. Init parameters set the code
 * length, character kind and optional fixed colours once. Each request then paints a background,
 * 50 random lines and the characters in turn, saves the code and streams the image. All requests
 * share one random source and the settings read at startup.
 */
package net.privatra.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.security.SecureRandom;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 生成随机签名图片
 * 
 */
public class ImageSignGenerator extends HttpServlet {

	/**
	 * Session attribute name under which service stores the most recently drawn code; each new
	 * image overwrites it.
	 */
	public static final String SIGN_KEY="net.privatra.util.sign.key";
	// 参数:
	private Random random = new SecureRandom();
	/**
	 * Null means a new random dark colour on every call; "back-color" fixes it.
	 */
	private Color backColor = null;
	/**
	 * Null means a new random light colour for every line and character; "front-color" fixes it.
	 */
	private Color frontColor = null;
	/**
	 * Number of characters per image; it must be at least 1, because a width of 0 makes
	 * random.nextInt(0) throw IllegalArgumentException.
	 */
	private int length = 4;
	/**
	 * Any value other than 0 or 1 is accepted here but makes getRandomChar throw on the first
	 * request.
	 */
	private int type = 0;	// 0-number ,1 char

	/**
	 * 覆盖HttpServlet的service方法,用于生成随机签名图片
	 * 
	 * @param request
	 *                容器生成的请求信息
	 * @param response
	 *                本servlet返回给容器的返回信息
	 */
	protected void service(HttpServletRequest request, HttpServletResponse response) throws javax.servlet.ServletException,
					java.io.IOException {
		// 定义返回的图片大小
		int height = 200;
		// Each character gets a 200-pixel cell, so the default length 4 gives an 800 by 200 image.
		int width = 200 * length;
		// 创建图片
		BufferedImage image = new BufferedImage(width, height,
					BufferedImage.TYPE_INT_RGB);
		Graphics graphic = image.getGraphics();

		// 设置新生成的图片的背景
		graphic.setColor(getBackColor());
		graphic.fillRect(0, 0, width, height);

		// 在新生成的图片上画出干扰线
		graphic.setColor(this.getFrontColor());
		// With fixedColor null, all 50 lines share one colour picked before the loop.
		for (int i = 0; i < 50; i++) {
			int x = random.nextInt(width);
			int y = random.nextInt(height);

			// For width 800 the bound is (int) 600, so each line extends 0 to 599 pixels right and
			// down, often past the image edge.
			int xoffset = random.nextInt((int) (width * 0.75));
			int yoffset = random.nextInt((int) (width * 0.75));

			graphic.drawLine(x, y, x + xoffset, y + yoffset);
		}

		// 画出随机签名：
		Font font = new Font("Times New Roman", Font.PLAIN, 180);		
		graphic.setFont(font);
		// 保存画出的签名信息
		String value="";	
		// Each character gets its own colour and sits at x = 35 + 200 * i on baseline 150, so the
		// third one (i = 2) starts at x = 435.
		for (int i = 0; i < length; i++) {
			String ch = this.getRandomChar();
			value += ch;
			graphic.setColor(this.getFrontColor());
			graphic.drawString(ch, 35 + 200 * i, 150);
		}
		// 将签名加入session
		HttpSession session = request.getSession();
		session.setAttribute(SIGN_KEY, value);

		// 设置不要缓存
		response.setHeader("Pragma", "No-cache");
		// The no-cache headers make the browser fetch a fresh image, and so a fresh session code,
		// on every load.
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 0);

		// 将图片写入响应流:
		ImageIO.write(image, "JPEG", response.getOutputStream());
	}


	/**
	 * 获得背景色
	 */
	private Color getBackColor() {
		if (backColor != null) {
			return backColor;
		} else {
			// Channels 0 to 85 keep the background dark, so it contrasts with the 128 to 255
			// foreground channels.
			int r = random.nextInt(86);
			int g = random.nextInt(86);
			int b = random.nextInt(86);

			return new Color(r, g, b);
		}

	}

	/**
	 * 获得前景色
	 */
	private Color getFrontColor() {
		if (frontColor != null) {
			return frontColor;
		} else {
			int r = 128 + random.nextInt(128);
			int g = 128 + random.nextInt(128);
			int b = 128 + random.nextInt(128);

			return new Color(r, g, b);

		}
	}

	/**
	 * 获得随机字符
	 */
	private String getRandomChar() {
		// Type 0 yields '0' to '9'; type 1 yields 'A' plus nextInt(26), so 'A' to 'Z'.
		switch (type) {
		case 0:
			// number
			int n = random.nextInt(10);
			return String.valueOf(n);
		case 1:
			// char
			char ch = (char) ('A' + random.nextInt('Z' - 'A' + 1));
			return String.valueOf(ch);
		default:
			throw new RuntimeException("\u4e0d\u652f\u6301\u7684\u7c7b\u578b[" + type + "]");
		}
	}

	/**
	 * 覆盖HttpServlet的初始方法,用于从web.xml中读取配置信息
	 * 
	 * @param servletConfig
	 *                用于读取参数的Config入口
	 */
	public void init(ServletConfig servletConfig) throws ServletException {
		// super.init must run first so that getServletConfig and getInitParameter work later.
		super.init(servletConfig);
		try {
			// length:String
			String lengStr = servletConfig.getInitParameter("length");
			// Missing or blank parameters keep the field defaults.
			if (lengStr != null && !lengStr.trim().equals("")) {
				this.length = Integer.parseInt(lengStr);
			}
			// type String
			String typeStr = servletConfig.getInitParameter("type");
			if (typeStr != null && !typeStr.trim().equals("")) {
				this.type = Integer.parseInt(typeStr);
			}
			// back-ground
			String backColorStr = servletConfig
						.getInitParameter("back-color");
			if (backColorStr != null && !backColorStr.trim().equals("")) {
				backColor = parse(backColorStr);
			}
			// front-ground
			String frontColorStr = servletConfig
						.getInitParameter("front-color");
			if (frontColorStr != null && !frontColorStr.trim().equals("")) {
				frontColor = parse(frontColorStr);
			}

		} catch (Exception e) {				
			// Any bad value, such as a non-numeric length, aborts servlet startup.
			throw new ServletException("初始化ImageSignGenerator失败", e);
		}
	}

	/**
	 * Expects "R,G,B" with integers 0 to 255; extra fields are ignored. "10, 20, 30" fails,
	 * because Integer.parseInt rejects the leading space.
	 */
	private Color parse(String str) throws Exception {
		String[] vals = str.split(",");
		if (vals == null || vals.length < 3) {
			throw new Exception("颜色格式错误[" + str + "],正确的格式为[R,G,B]");
		}
		return new Color(Integer.parseInt(vals[0]), Integer
					.parseInt(vals[1]), Integer.parseInt(vals[2]));
	}
	
	public static void main(String[] args) {
		char a='A';
		char z='Z';
		System.out.println(a);
		System.out.println(z);
	}

}
