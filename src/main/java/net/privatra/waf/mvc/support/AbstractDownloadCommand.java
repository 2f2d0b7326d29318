/*
 * Streams a file to the browser as an attachment. A subclass supplies the file from the request
 * through getDownloadFile. execute then sets its name in Content-Disposition, copies its bytes to
 * the response in 1 KB chunks, and calls destory on it whether or not the copy failed.
 */
package net.privatra.waf.mvc.support;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.privatra.waf.mvc.ICommand;
import net.privatra.waf.mvc.ServletCommandContext;
import net.privatra.web.upload.util.ByteArrayProxy;

public abstract class AbstractDownloadCommand implements ICommand{
	
	public interface DownloadFile{
		public String getFileName();
		public InputStream getInputStream();
		public void destory();
	}
	
	/**
	 * Adapts a ByteArrayProxy to DownloadFile; as a non-static inner class it can only be created
	 * with an instance of the enclosing command.
	 */
	public class DefaultDownloadFile implements DownloadFile{
		private String fileName=null;
		private ByteArrayProxy proxy=null;
		public DefaultDownloadFile(String fileName, ByteArrayProxy proxy) {
			super();
			this.fileName = fileName;
			this.proxy = proxy;
		}
		public void destory(){
			proxy.destroy();
		}
		public String getFileName() {
			return fileName;
		}
		public InputStream getInputStream() {
			return proxy.getInputStream();
		}
	}

	public void execute() throws Exception{
		HttpServletRequest request=ServletCommandContext.getRequest();
		HttpServletResponse response=ServletCommandContext.getResponse();
		DownloadFile in= this.getDownloadFile(request);
		try {
			  response.setContentType("application/x-download;  charset=GBK");
			  
			  /**
			   * 转换中文文件名的编码
			   */
			  String filename = new String(in.getFileName().getBytes("GBK"), "ISO-8859-1");
			  // The name was encoded to GBK bytes and decoded as ISO-8859-1, so each byte becomes
			  // one char; a two-byte Chinese character thus becomes two chars whose values are its
			  // two GBK bytes.
			  response.setHeader("Content-Disposition","attachment; filename=\"" + filename + "\"");
			  OutputStream out= response.getOutputStream();
			  InputStream is= in.getInputStream();
			  byte[] buff=new byte[1024];
			  int len=-1;
			  while((len=is.read(buff))>0){
				  out.write(buff,0,len);
			  }
			  out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			in.destory();
		}
	}
	
	protected abstract DownloadFile getDownloadFile(HttpServletRequest request);
}
