/*
 * Parses the header block of an HTTP-style message into one stored line per header line, with the
 * status or request line first, and then reads, replaces or rebuilds them.
 */
package all.router.admin.router.setup.network;

import java.util.ArrayList;
import java.util.Iterator;

public class HttpHeader
{
	private ArrayList<String> header=new ArrayList<String>();

	public HttpHeader(String str)
	{
		int i;
		
		StringBuilder sb=new StringBuilder();
		
		// Each '\r' ends a line, and the next character, taken as '\n', is skipped. The first
		// empty line stops parsing, so any body is never stored, and text after the last '\r' is
		// dropped. For example, "HTTP/1.1 200 OK\r\nLOCATION: x\r\n\r\n" gives two lines.
		for(i=0;i<str.length();i++)
		{
			if(str.charAt(i)!='\r')
		    { 
		      sb.append(str.charAt(i)); 
		    } 
		    else 
		    { 
		      if(sb.length()==0) break;
		      header.add(sb.toString());
		      sb.setLength(0);
		      i++;
		    } 
		}
	}


	public String getType()
	{
		try
		{
			return header.get(0).split(" ")[0];
		}
		catch(Exception e)
		{
			return "";
		}
	}

	public int getCode()
	{
		try
		{
			// The second space-separated token of the first line, such as "200" in "HTTP/1.1 200
			// OK". The result is -1 when there are no lines, the token is missing or it is not a
			// number.
			return Integer.parseInt(header.get(0).split(" ")[1]);
		}
		catch(Exception err)
		{
			return -1;
		}
	}

	private int getHeaderPosition(String tag)
	{
		tag=tag.toLowerCase();
        int size=header.size();
        String str;
        int index;
		// the first line is the status line, not a header
		for(int i=1;i<size;i++)
		{
			str=header.get(i);
			index=str.indexOf(":");
			if(index==-1) continue;
			// Names are compared case-insensitively and the first match wins, so "location" finds
			// "LOCATION: x".
			if(str.substring(0,index).toLowerCase().equals(tag))
			{
				return i;
			}
		}
		return -1;
	}


	public void setHeader(String tag, String val)
	{
		int pos=getHeaderPosition(tag);
		if(pos==-1)
		{
			header.add(tag+": "+val);
		}
		else
		{
			header.set(pos,tag+": "+val);
		}
	}

	public String getHeader()
	{
		StringBuilder sb=new StringBuilder();
		for(String str : header)
			sb.append(str+"\r\n");

		sb.append("\r\n");
		return sb.toString();
	}

	public String getHeader(String tag)
	{
		int pos=getHeaderPosition(tag);
		if(pos==-1) return "";

		String str=header.get(pos);
		int str_begin=str.indexOf(":");
		if(str_begin==-1) return "";

		for(;;)
		{
			str_begin++;
			if(str_begin>=str.length()) break;
			if(str.charAt(str_begin)!=' ') break;
		}

		return str.substring(str_begin,str.length());
	}
}
