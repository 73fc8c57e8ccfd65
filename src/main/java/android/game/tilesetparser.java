/*
 * Reads a level description from an Android XML resource with a pull parser and passes tile
 * layers, map objects, vehicle waypoints and weather to native code through the declared native
 * methods. ParseTileSetFile drives this: it walks start tags, fills one int array with each
 * layer's tile ids, and decodes that layer's tileset drawable into the pixels field. Each layer is
 * handed to LoadTileBackground only when the next layer starts or parsing ends, and Finialise is
 * called last. MoveToNextOpenCloseParse is the helper that every nested read uses to step from tag
 * to tag. ParseTileSet runs a separate SAX pass over an asset file.
 */
package android.game;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class tilesetparser {
    public native void LoadWayPoint(float f1, float f2, float f3, float f4, int i, float rot);

    public native void SetWeather(int i);

    public native void LoadTileObject(float f1, float f2, float f3, float f4, int i);

    /**
     * Called once per layer from ParseTileSetFile. bForeground receives 1 for the first layer
     * flushed, 0 for later ones and 2 for the final one, and iBackGroundID receives the control
     * zone.
     */
    public native void LoadTileBackground(int[] data, int[] imageData, int tileWidth, int tileHeight, int mapWidth, int mapHeight, int imageWidth, int imageHeight, int bForeground, int iBackGroundID);

    public native void AddVehicle(float x, float y, int iVehicleID);

    public native void AddVehicleAttributes(float steering, float speed) ;

    public native void Finialise();
    
    public PhysicsInterface.PhysicsThread phys;
    /**
     * Receives the decoded tileset image through getPixels with a stride of the image width. It is
     * not allocated here, so the caller must size it to at least image width times height before
     * ParseTileSetFile runs.
     */
    public int[] pixels;
    public ProgressDialog LoadingDialog;

    /**
     * SAX handler used by ParseTileSet. Every callback has an empty body, so a parse driven by it
     * reads the input without collecting anything.
     */
    class ExampleHandler implements ContentHandler {
    	
    	 public void startDocument() throws SAXException{
    	 }
    	 
    	 public void endDocument() throws SAXException{
    	 }
    	 
    	 public void setDocumentLocator(Locator locator){
    	 }
    	 
    	 public void startPrefixMapping(String prefix, String uri) throws SAXException{
    	 }
    	 
    	 public void endPrefixMapping(String prefix) throws SAXException{
    	 }

    	  public void startElement(String namespaceURI, String localName,
    	    String qName, Attributes attr) throws SAXException {
    	  }
    	 
    	  public void endElement(String namespaceURI, String localName,
    	    String qName) throws SAXException 
    	  {
    		
    	  }
    	 
    	 public void characters(char[] ch, int start, int length) throws SAXException
    	 {
    	 }
    	 
    	 public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException{
    	 }
    	 
    	 public void processingInstruction(String target, String data) throws SAXException{
    	 }
    	 public void skippedEntity(String name) throws SAXException{
    	 }
    	 
    	}


    // Advances to the next start or end tag; returns 0 for a start tag, 1 for an end tag
    int MoveToNextOpenCloseParse(XmlResourceParser xpp)
    {
    	// If next() throws, the exception is dropped and eventType keeps its last value, so the
    	// loop below just tries again.
    	int eventType = 0;
    	try
    	{
    	eventType = xpp.next();
    	}
    	catch (XmlPullParserException e) {
    	}
    	catch (IOException e) {
    	} 
    	
    	// Text, comments and any other non-tag events are skipped until the parser sits on a start
    	// or end tag. Callers then read xpp.getName() for that tag.
    	while((eventType != XmlPullParser.START_TAG)&&(eventType != XmlPullParser.END_TAG))
    	{
    		try
    		{
    		eventType = xpp.next();
    		}
    		catch (XmlPullParserException e) {
    		}
    		catch (IOException e) {
    		} 
    	}
        if(eventType == XmlPullParser.START_TAG)
        	{
        	return 0;
        	}
        return 1;	    	
    }
    
    void ParseTileSetFile(Resources res, String PackageName, Context con, int iControlZone, int iWorldID, int iLevelID) throws XmlPullParserException, IOException
   {
     
    	// The resource name is built from the two ids. For example, world 2 and level 5 give
    	// "xml/level2_5", which is looked up as an "xml" resource in PackageName.
    	String XmlFileString = "xml/level"+Integer.toString(iWorldID) + "_"+Integer.toString(iLevelID);
    	int iResourceID = con.getResources().getIdentifier(XmlFileString, "xml", PackageName);
    XmlResourceParser xpp = con.getResources().getXml(iResourceID);
    	try {
    		// Moves off the initial START_DOCUMENT so that the main loop begins on the first real
    		// event.
    		xpp.next();
    	} catch (XmlPullParserException e1) {
    	} catch (IOException e1) {
    	} 
    	
    	int eventType = 0;
    	try {
    		eventType = xpp.getEventType();	
    		} catch (XmlPullParserException e1) {
    		}
    	int iMapWidth=0;
    	int iMapHeight=0;
    	int iTileWidth=0;
    	int iTileHeight=0;
    	String sImageSource="";
    	int iImageWidth=0;
    	int iImageHeight=0;
    	// image size as it was when the current layer was loaded
    	int iLayerImageWidth=0;
    	int iLayerImageHeight=0;
    	int LayerHeight=0;
    	int LayerWidth=0;
    	Bitmap bitmap=null;
    	int ipixels[] = null; 
    	int i=0;
    	int iWeather = 0;
    	// Counts layers already flushed, so that only the first flush gets the foreground flag 1.
    	int iLayerEntry=0;
    	// Stays 1 until the first layer tag has been handled. It controls the one-time allocation
    	// of ipixels and the one-time conversion of the image path into a drawable name.
    	int iFirstLayer = 1;
    	while (eventType != XmlPullParser.END_DOCUMENT)
    	{ 
    		switch(eventType)
    		{
    		case XmlPullParser.START_DOCUMENT:
    		
    		   break;
    		   
    		case XmlPullParser.START_TAG:
    			{
    				String sElement = xpp.getName();
    				
    				if(sElement.equalsIgnoreCase("map")==true)
    					{
    					iMapWidth = Integer.valueOf(xpp.getAttributeValue(null,"width"));
    					iMapHeight = Integer.valueOf(xpp.getAttributeValue(null,"height"));
    					iTileWidth = Integer.valueOf(xpp.getAttributeValue(null,"tilewidth"));
    					iTileHeight = Integer.valueOf(xpp.getAttributeValue(null,"tileheight"));
    					    // ipixels holds one tile id per map cell and is shared by every layer.
    					    // For example, a 40 by 30 map gives 1200 entries, and each layer
    					    // overwrites them from index 0.
    					    if(iFirstLayer == 1)
    					    	ipixels = new int[iMapWidth * iMapHeight];
    					}
    				
    				if(sElement.equalsIgnoreCase("properties")==true)
    					{
    					// Reads the property children. Any property with exactly two attributes
    					// whose value is "snow" sets weather 1. After each property start tag the
    					// next tag is its end tag, so a second move reaches the next property or
    					// the closing properties tag.
    					int iNext = MoveToNextOpenCloseParse(xpp);
    					String sProperty = xpp.getName();
    					
    					while((sProperty.equalsIgnoreCase("property") == true)&&(iNext ==0))
    					{
    						if(xpp.getAttributeCount() == 2)
    						{
    							String sValue = xpp.getAttributeValue(null,"value");
    							if(sValue.equalsIgnoreCase("snow")==true)
    								iWeather = 1;
    						}
    						iNext = MoveToNextOpenCloseParse(xpp);
    						if(iNext == 1) // hit an end tag - move on to the next element
    							{
    							iNext = MoveToNextOpenCloseParse(xpp);
    							}
    					}
    					// This steps past the closing properties tag. sElement is reassigned so
    					// the checks below handle the following element in this same pass, for
    					// example an image tag that directly follows.
    					iNext = MoveToNextOpenCloseParse(xpp);
    					sElement = xpp.getName();
    					}
    				
    				// The source and size are only remembered here. They are used when the next
    				// layer tag arrives.
    				if(sElement.equalsIgnoreCase("image")==true)
					{
    					sImageSource = xpp.getAttributeValue(null,"source");
    					iImageWidth = Integer.valueOf(xpp.getAttributeValue(null,"width"));
    					iImageHeight = Integer.valueOf(xpp.getAttributeValue(null,"height"));	
    				
					}
    				
    				if(sElement.equalsIgnoreCase("layer")==true)
    				{
    					// A new layer overwrites ipixels and pixels, so the previous layer must be
    					// sent to native code first. The image size sent is the one saved when
    					// that layer was loaded.
    					if(iFirstLayer == 0)
    						{
    						if(iLayerEntry == 0)
    						LoadTileBackground(ipixels, this.pixels, iTileWidth, iTileHeight,LayerWidth,LayerHeight,iLayerImageWidth,iLayerImageHeight,1,iControlZone);
     					else
    						LoadTileBackground(ipixels, this.pixels, iTileWidth, iTileHeight,LayerWidth,LayerHeight,iLayerImageWidth,iLayerImageHeight,0,iControlZone);
    						iLayerEntry++;
    						}
        				String a1Width = xpp.getAttributeValue(null,"width");
        				LayerWidth = Integer.valueOf(a1Width);
        				String a1Height = xpp.getAttributeValue(null,"height");
        				LayerHeight = Integer.valueOf(a1Height);
        				    				
        				if(iFirstLayer == 1)
        				{
        					// Strips every directory part and then the extension, for example
        					// "../tiles/grass.png" gives "grass.png", then "grass", then
        					// "drawable/grass". This runs only for the first layer. Later layers
        					// use sImageSource as it stands.
        					int iSlash = sImageSource.lastIndexOf("/");
        					while(iSlash >= 0)
        					{
        						
        						sImageSource = sImageSource.substring(iSlash+1,sImageSource.length());
        						iSlash = sImageSource.lastIndexOf("/");
        					}
        					String sLoadString = sImageSource.trim();
        					// crop off the extension
        					sImageSource = sLoadString.substring(0,sLoadString.indexOf("."));
        					
        					sImageSource = "drawable/" + sImageSource;
        					}
        				int ID = res.getIdentifier(sImageSource, "drawable", PackageName);
    				    BitmapFactory.Options options = new BitmapFactory.Options();
    				    // Turning off density scaling keeps the decoded bitmap at its stored pixel
    				    // size, so it matches the width and height read from the image tag.
    				    options.inScaled = false;
        				bitmap = BitmapFactory.decodeResource(res, ID,options);
        				bitmap.getPixels(this.pixels, 0, iImageWidth, 0, 0, iImageWidth, iImageHeight); 
        				bitmap.recycle();
        				
    				// Snapshot of the image size for the flush that happens at the next layer or
    				// after the loop, since a later image tag may change iImageWidth and
    				// iImageHeight.
    				iLayerImageWidth = iImageWidth;
    				iLayerImageHeight = iImageHeight;
    				// Tile ids for this layer are written from index 0 in document order.
    				i=0;
    				iFirstLayer = 0;
    				}	
    				if(sElement.equalsIgnoreCase("tile")==true)
    				{
    					// The tile's first attribute is taken as its id, whatever it is named.
    					String a1GlobalId = xpp.getAttributeValue(0);
    			    
    					ipixels[i] = Integer.valueOf(a1GlobalId);
    					if(i < (iMapHeight * iMapWidth))
    						{
    						i ++;
    						}
    				}
    				
    				if(sElement.equalsIgnoreCase("objectgroup")==true)
    				{
    					// see if we are vehicles; objects of a vehicle group are its waypoints
    					boolean bLoadingVehicles = false;
    					// Moves to the group's first child. A properties block here marks the
    					// group as vehicles and sets their attributes before the objects are read.
    					int iNext = MoveToNextOpenCloseParse(xpp);
    					String sProperty = xpp.getName();
    					if(sProperty.equalsIgnoreCase("properties") == true)
    					{
    					iNext = MoveToNextOpenCloseParse(xpp);
    					sProperty = xpp.getName();
    					while((sProperty.equalsIgnoreCase("property") == true)&&(iNext ==0))
    					{
    						if(xpp.getAttributeCount() == 2)
    						{
    							String sValue = xpp.getAttributeValue(null,"value");
    							String sName = xpp.getAttributeValue(null,"name");
    							// A Tractor property always adds vehicle id 1. The car, lawnmower
    							// and lorry properties use their value as the vehicle id.
    							if(sName.equalsIgnoreCase("Tractor")==true)
    							{
    								bLoadingVehicles = true;
    								AddVehicle(0, 0, 1);
    							}
    							if(sName.equalsIgnoreCase("car")==true)
    							{
    								bLoadingVehicles = true;
    								AddVehicle(0, 0, Integer.valueOf(sValue));
    							}
    							if(sName.equalsIgnoreCase("lawnmower")==true)
    							{
    								bLoadingVehicles = true;
    								AddVehicle(0, 0, Integer.valueOf(sValue));
    							}
    							if(sName.equalsIgnoreCase("lorry")==true)
							    {
    								bLoadingVehicles = true;
    								AddVehicle(0, 0, Integer.valueOf(sValue));
    								}
    								    							
    							if(sName.equalsIgnoreCase("speed")==true)
							    {
    								// Speed is multiplied by 5 before it is passed, so a value of
    								// 2.0 is sent as 10.0.
    								AddVehicleAttributes(0,5* Float.valueOf(sValue));
							      								}
    							
    							if(sName.equalsIgnoreCase("mass")==true)
							    {
    								// Mass, rotation, directionx and directiony are each passed as
    								// the second argument, with 0 as the first, just like speed
    								// but without scaling.
    								AddVehicleAttributes(0, Float.valueOf(sValue));
							      								}
    							
    							if(sName.equalsIgnoreCase("rotation")==true)
							    {
    								AddVehicleAttributes(0, Float.valueOf(sValue));
							      								}
    							
    							if(sName.equalsIgnoreCase("directionx")==true)
							    {
    								AddVehicleAttributes(0, Float.valueOf(sValue));
							      								}
    							
    							if(sName.equalsIgnoreCase("directiony")==true)
							    {
    								AddVehicleAttributes(0, Float.valueOf(sValue));
							      								}
    						}
    						iNext = MoveToNextOpenCloseParse(xpp);
    						if(iNext == 1) // hit an end tag - move on to the next element
    							{
    							iNext = MoveToNextOpenCloseParse(xpp);
    							}
    					}
    					iNext = MoveToNextOpenCloseParse(xpp); // go to end of vehicle attribute parse
    					}
    					// The current tag is now the first object of the group, or whatever
    					// follows the properties block.
    					sElement = xpp.getName();
    				
    					// Each pass reads one object and ends with sElement naming the tag that
    					// comes after it. The loop stops at the first tag that is not an object.
    					while(sElement.equalsIgnoreCase("object")==true)
    					{
    						float fX=0,fY=0,fWidth=0,fHeight=0,fRotation=0;
    						int iType=0,iNumPoints=0;
    						int iNumAttributes = xpp.getAttributeCount();
    						// The fields read depend on the attribute count. With 2 or 4
    						// attributes and a name of "id", type, x and y are read. With 2 or 4
    						// attributes and any other name, x and y are read, plus width and
    						// height when there are 4. With 6, type, x, y, width and height are
    						// read. Any other count leaves all values at zero.
    						if((iNumAttributes == 2)||(iNumAttributes == 4))
    						{
    							String sname = xpp.getAttributeValue(null,"name");
    							boolean bIsID = false;
    							if((sname != null)&&(sname.compareTo("id")==0))
    								bIsID = true;
    							if(bIsID == true)
    							{
    								String a1StringType = xpp.getAttributeValue(null,"type");
    								iType = Integer.valueOf(a1StringType);
    								String a1StringX = xpp.getAttributeValue(null,"x");
    								fX = Float.valueOf(a1StringX);
    								String a1StringY = xpp.getAttributeValue(null,"y");
    								fY = Float.valueOf(a1StringY);
    							}		    						
    							else
    							{
    								String a1StringX = xpp.getAttributeValue(null,"x");
    								fX = Float.valueOf(a1StringX);
    								String a1StringY = xpp.getAttributeValue(null,"y");
    								fY = Float.valueOf(a1StringY);
    								if(iNumAttributes > 2)
    								{
    									String a1String = xpp.getAttributeValue(null,"width");
    									fWidth = Float.valueOf(a1String);
    									a1String = xpp.getAttributeValue(null,"height");
    									fHeight = Float.valueOf(a1String);
    								}
		    					
    							} 
    						}
    					
    						if(iNumAttributes == 6)
    						{
    							String a1StringType = xpp.getAttributeValue(null,"type");
    							iType = Integer.valueOf(a1StringType);
    							String a1StringX = xpp.getAttributeValue(null,"x");
    							fX = Float.valueOf(a1StringX);
    							String a1StringY = xpp.getAttributeValue(null,"y");
    							fY = Float.valueOf(a1StringY);
    						
    							String a1String = xpp.getAttributeValue(null,"width");
    							fWidth = Float.valueOf(a1String);
    							a1String = xpp.getAttributeValue(null,"height");
    							fHeight = Float.valueOf(a1String);
    						}
    						
    						// Steps past the object's start tag. An end tag here means the object
    						// had no children, so one more move reaches the next element.
    						iNext = MoveToNextOpenCloseParse(xpp);
    					if(iNext == 1) // hit an end tag - move on to the next element
    						{
    						iNext = MoveToNextOpenCloseParse(xpp);
    						}
    						sElement=xpp.getName();
    						// Object properties adjust the values read above. For example, x of
    						// 100 with offsetx of 16 becomes 116. The repeat property sets the
    						// point count and the rotation property sets the rotation.
    						if(sElement.equalsIgnoreCase("Properties")==true)
    						{
    							iNext = MoveToNextOpenCloseParse(xpp);
    							if(iNext == 1) // hit an end tag - move on to the next element
    								{
    								iNext = MoveToNextOpenCloseParse(xpp);
    								}
    							sElement = xpp.getName();
    							while(sElement.equalsIgnoreCase("property")==true)
    							{
    								String sValue = xpp.getAttributeValue(null,"value");
    								String sName = xpp.getAttributeValue(null,"name");
    								if(sName.equalsIgnoreCase("offsetx")==true)
    									fX = fX + Float.valueOf(sValue);
    								if(sName.equalsIgnoreCase("offsety")==true)
        									fY = fY + Float.valueOf(sValue);
    								if(sName.equalsIgnoreCase("repeat")==true)
    									iNumPoints = Integer.valueOf(sValue);
    								if(sName.equalsIgnoreCase("rotation")==true)
    									fRotation = Float.valueOf(sValue);
    								iNext = MoveToNextOpenCloseParse(xpp);
    								if(iNext == 1) // hit an end tag - move on to the next element
    									{
    									iNext = MoveToNextOpenCloseParse(xpp);
    									}
    								sElement = xpp.getName();
   								
    							}
    							// Steps from the closing properties tag past the object's end tag
    							// to the next element.
    							iNext = MoveToNextOpenCloseParse(xpp);
    							if(iNext == 1) // hit an end tag - move on to the next element
    								{
    								iNext = MoveToNextOpenCloseParse(xpp);
    								}
    							sElement = xpp.getName();
    							
    						}
    						// Objects in a vehicle group become waypoints carrying the repeat
    						// count and rotation. All other objects are sent as tile objects with
    						// their type.
    						if(bLoadingVehicles)
    						{
    							LoadWayPoint(fX, fY, fWidth, fHeight, iNumPoints, fRotation);
    						}
    						else
    							LoadTileObject(fX,fY,fWidth,fHeight,iType);
    					}
    				}
    				sElement=xpp.getName();
    				break;
    			}
    		case XmlPullParser.END_DOCUMENT:
    			break;
    		case XmlPullParser.END_TAG:
    			{
    				break;
    			}
    		case XmlPullParser.TEXT:
    			break;
    		}
    		try {
    		// A failed next() is ignored and eventType keeps its previous value.
    		eventType = xpp.next();
    		} catch (XmlPullParserException e) {

    		} catch (IOException e) {

    		}
    		} 
    	xpp.close();

    	if(iWeather != 0)
    		{
    		SetWeather(iWeather);
    		}
    	// The last layer is still held in ipixels and pixels, so it is flushed here with flag 2
    	// before Finialise.
    	LoadTileBackground(ipixels, this.pixels, iTileWidth, iTileHeight,LayerWidth,LayerHeight,iLayerImageWidth,iLayerImageHeight,2,iControlZone);
    	
    	Finialise();
    	bitmap.recycle();
    	}
    
    /**
     * Parses the asset "untitled.xml" with ExampleHandler. Any exception is swallowed, and the
     * finally block closes the stream whether or not the parse succeeded.
     */
    void ParseTileSet(Resources res)
    {
    	InputStream stream = null;
        try 
        {
	    	  	stream = res.getAssets().open("untitled.xml");
	    	 	SAXParserFactory spf = SAXParserFactory.newInstance();
	    	 	SAXParser sp = spf.newSAXParser();
	    	 	XMLReader xr = sp.getXMLReader();
	    	 	ContentHandler xmlparser = new ExampleHandler();
	    	 	xr.setContentHandler(xmlparser);
	    	 	xr.parse(new InputSource(stream));
	    	 	
	    		}
	    	 	catch (Exception e) 
	        	{
	        	}
	    	 	finally { try { if(stream != null) stream.close(); } catch (IOException e) { } }
    }
    	
   }
