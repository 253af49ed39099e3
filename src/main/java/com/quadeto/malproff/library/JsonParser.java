/*
 * Fetches text over HTTP and turns JSON arrays into lists of product, supplier and store records.
 * Both URL readers read the whole response into a byte buffer and decode it once. If the text
 * contains "<body>", they keep only what lies between the body tags; getJSONfromURL then parses
 * that text as a JSON object. The three parsing methods copy named string keys from each array
 * element into a new record and return a list, which is empty rather than null when the array is
 * null. Network and parse failures are swallowed, so callers see them only as a null object, an
 * empty string or a shorter list.
 */
package com.quadeto.malproff.library;

import com.quadeto.malproff.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser implements Serializable 
{
	private static final long serialVersionUID = 1L;

	/**
	 * Returns null when the URL is malformed, the request or read fails, or the text is not a JSON
	 * object; an empty response also gives null, since empty text is not valid JSON.
	 */
	public static JSONObject getJSONfromURL(String val)
	{     
		 JSONObject jObject = null;
         try{
        	// Sets a process-wide system property, so persistent HTTP connections are turned off
        	// for every later connection in the app, not just this one.
        	System.setProperty("http.keepAlive", "false");
       	 	URL url = new URL(val);       
            URLConnection conn = url.openConnection();  
       	 	// A network failure or an HTTP error status surfaces here as an IOException and ends
       	 	// the method with null.
       	 	InputStream input = conn.getInputStream();
            ByteArrayOutputStream sb = new ByteArrayOutputStream();            
	    	  int nLength = 8192;   
	    	  byte[] bText = new byte[nLength];
	    	  // read returns -1 at end of stream, which ends the loop; each pass appends up to
	    	  // 8192 bytes.
	    	  int nCount = input.read(bText);
	    	  while (nCount > 0) {
	    		  // Bytes are decoded once at the end, so a character split between two reads
	    		  // stays whole.
	    		  sb.write(bText, 0, nCount);
	    		  nCount = input.read(bText);
	    	  }
             input.close();    
             // Decodes with the platform default charset.
             String strResult = sb.toString();
             
           // Strip an HTML wrapper and keep only the body content
               if ( strResult != null && strResult.contains("<body>")) {
	       	    	// Line breaks are removed from the whole text before the tag search, so both
	       	    	// indexes refer to the stripped text.
	       	    	strResult = strResult.replaceAll("\n", "").replaceAll("\r","");
	    	    	// The tag match is exact and case-sensitive, and only the first "<body>" and
	    	    	// first "</body>" count. Without a "</body>" the text runs to the end.
	    	    	int start = strResult.indexOf("<body>");
	    	    	int end = strResult.indexOf("</body>");
			
	    	    	// Skips the 6 characters of "<body>": for "<html><body>{"a":1}</body></html>",
	    	    	// start is 6, the cut runs from 12 to 19 and leaves {"a":1}.
	    	    	strResult = strResult.substring(start + 6, end < 0 ? strResult.length() : end);
               }
             
             jObject = new JSONObject(strResult);
         }catch(IOException | JSONException e){
   
         }            
         return jObject;
	}
	
	/**
	 * Same fetch and body stripping as getJSONfromURL, but returns the text unparsed; an
	 * IOException leaves the result as the empty string, even if some bytes were already read.
	 */
	public static String getStringfromURL(String val)
	{     
		 String strResult = "";
         try{
        	System.setProperty("http.keepAlive", "false");
       	 	URL url = new URL(val);       
            URLConnection conn = url.openConnection();  
       	 	InputStream input = conn.getInputStream();
            ByteArrayOutputStream sb = new ByteArrayOutputStream();            
	    	  int nLength = 8192;   
	    	  byte[] bText = new byte[nLength];
	    	  int nCount = input.read(bText);
	    	  while (nCount > 0) {
	    		  sb.write(bText, 0, nCount);
	    		  nCount = input.read(bText);
	    	  }
             input.close();    
             strResult = sb.toString();
             
          // Strip an HTML wrapper and keep only the body content
             if ( strResult != null && strResult.contains("<body>")) {
            	    strResult = strResult.replaceAll("\n", "").replaceAll("\r","");
	    	    	int start = strResult.indexOf("<body>");
	    	    	int end = strResult.indexOf("</body>");
			
	    	    	strResult = strResult.substring(start + 6, end < 0 ? strResult.length() : end);
               }
   
         }catch(IOException e){
   
         }            
         return strResult;
	}
	
	/**
	 * Builds one ProductInfo per element; add runs only after all fourteen getString calls
	 * succeed, so an element missing any key is dropped whole rather than added with gaps.
	 */
	public static ArrayList<ProductInfo> parsingProductInfo(JSONArray arrayJSON)
	{
		ArrayList<ProductInfo> productList = new ArrayList<ProductInfo>(); 
		if(arrayJSON != null)
		{ 	        	
	        try
	        {
			    for(int i=0; i < arrayJSON.length(); i++)
			    {
			       // An element that is not a JSON object throws here, outside the per-record
			       // catch, so the outer handler logs it and the loop stops, returning only the
			       // records gathered before that index.
			       JSONObject e = arrayJSON.getJSONObject(i);
			       ProductInfo proInfo = new ProductInfo();
			       try{
			    	    // Keys must match exactly and case-sensitively, for example "Lev.nr" with
			    	    // a dot and lowercase "pallerabatt".
			    	    proInfo.itemNumber = e.getString("Varenummer");
						proInfo.ean = e.getString("EAN");
						proInfo.mainGroup = e.getString("Hovedgruppe");
						proInfo.productName = e.getString("Varenavn");
						proInfo.size = e.getString("Storrelse");
						proInfo.unit = e.getString("Enhet");
						proInfo.salePrice = e.getString("Engrospris");
						proInfo.offer = e.getString("Tilbud");
						proInfo.palletRebate = e.getString("pallerabatt");
						proInfo.levNumber = e.getString("Lev.nr");
						proInfo.subGroup = e.getString("subgroup");
						proInfo.vendor = e.getString("leverandorer");
						proInfo.online = e.getString("nett");
						proInfo.mail = e.getString("mail");
			    	    
						productList.add(proInfo);
			       }catch(Exception ex)
			       {
			    	   
			       }
				}
	        }catch (JSONException e)
	        {
	        	Logger.error("log_tagError parsing data " + e.toString()); 	
	        }
		}
		
		return productList;		
	}
	
	/**
	 * Same pattern as parsingProductInfo with four keys; the supplier number key here is "Lev_Nr",
	 * not the product record's "Lev.nr".
	 */
	public static ArrayList<SupplierInfo> parsingSupplierInfo(JSONArray arrayJSON)
	{
		ArrayList<SupplierInfo> supplierList = new ArrayList<SupplierInfo>(); 
		if(arrayJSON != null)
		{ 	        	
	        try
	        {
			    for(int i=0; i < arrayJSON.length(); i++)
			    {
			       JSONObject e = arrayJSON.getJSONObject(i);
			       SupplierInfo sInfo = new SupplierInfo();
			       try{
			    	   
			    	   sInfo.levNumber = e.getString("Lev_Nr");
					   sInfo.vendor = e.getString("leverandorer");
					   sInfo.online = e.getString("nett");
					   sInfo.mail = e.getString("mail");
										
					   supplierList.add(sInfo);
			       }catch(Exception ex)
			       {
			    	   
			       }
				}
	        }catch (JSONException e)
	        {
	        	Logger.error("log_tagError parsing data " + e.toString()); 	
	        }
		}
		
		return supplierList;		
	}
	
	/**
	 * Same pattern with eleven keys; the "Mon_Thu" value is stored in the Mon field.
	 */
	public static ArrayList<StoreInfo> parsingStoreInfo(JSONArray arrayJSON)
	{
		ArrayList<StoreInfo> storeList = new ArrayList<StoreInfo>(); 
		if(arrayJSON != null)
		{ 	        	
	        try
	        {
			    for(int i=0; i < arrayJSON.length(); i++)
			    {
			       JSONObject e = arrayJSON.getJSONObject(i);
			       StoreInfo stInfo = new StoreInfo();
			       try{
			    	   
			    	   stInfo.storeID = e.getString("StoreId");
					   stInfo.City = e.getString("City");
					   stInfo.Mon = e.getString("Mon_Thu");
					   stInfo.Fri = e.getString("Fri");
					   stInfo.phoneNumber = e.getString("Phone_Number");
					   stInfo.address = e.getString("Address");
					   stInfo.postNumber = e.getString("PostNumber");
					   stInfo.place = e.getString("Place");
					   stInfo.email = e.getString("Email");
					   stInfo.showOpenHoursButton = e.getString("Show_opening_hours_button");
					   stInfo.openHoursPopupContent = e.getString("Opening_hours_popup_content");
										
					   storeList.add(stInfo);
			       }catch(Exception ex)
			       {
			    	   
			       }
				}
	        }catch (JSONException e)
	        {
	        	Logger.error("log_tagError parsing data " + e.toString()); 	
	        }
		}
		
		return storeList;		
	}
}
