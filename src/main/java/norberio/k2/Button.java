/*
 * Describes one clickable area of the front-panel image: a rectangle tested against mouse points,
 * a command string sent when it is tapped and another sent when it is held, and an optional
 * overlay image with its own drawing position, shown while the pointer is over it.
 */
package norberio.k2;

import java.awt.Image;
import java.awt.Rectangle;
import java.net.URL;

import javax.swing.ImageIcon;

public class Button {

	Image phantomImage;
	int pX,pY;
	
	Rectangle geometry;  
    
    String primary, secondary;
    
    Button(String k2SwitchesCommand, String k2HeldSwitchesCommand, 
    		int x, int y, int width, int height){	
		primary = k2SwitchesCommand;
		secondary = k2HeldSwitchesCommand;
		geometry = new Rectangle(x,y,width,height);
		phantomImage = null;
    }
    
    public boolean contains(int x, int y){
    	// Rectangle.contains counts the left and top edges as inside and the right and bottom
    	// edges as outside.
    	return geometry.contains(x,y);
    }
    
    public Rectangle getGeometry(){
    	// The same Rectangle object is returned, so changing it moves the hit area.
    	return geometry;
    }
    
    public void setGeometry(Rectangle newGeometry){
    	geometry = newGeometry;
    }
    
    public void setGeometry(int x, int y, int width, int height){
    	geometry = new Rectangle(x,y,width,height);
    }
    
    public String getTapFn() {
    	return primary;
    }
    
    public void setTapFn(String fn) {
    	primary = fn;
    }

	public String getHoldFn() {
		return secondary;
	}
	
	public void setHoldFn(String fn) {
		secondary = fn;
	}
	
	public Image getPhantomImage(){
		return phantomImage;
	}
	
	public int getPhantomX(){
		return pX;
	}
	
	public int getPhantomY(){
		return pY;
	}
	
	public void setPhantomImage(String fileName, int x, int y){
		// The file is looked up relative to this class's package; if it is not found the image
		// stays null and isPhantomButton reports false.
		phantomImage = createImage(fileName, "");
		pX = x;
		pY = y;
	}

	/** Returns true if this button has a phantom image. */
	public boolean isPhantomButton(){
		return phantomImage == null ? false : true;
	}
	
    /** Returns an Image, or null if the path was invalid. */
    private static Image createImage(String path, String description) {
        ImageIcon i = createImageIcon(path);
        if (i == null) return null;
        return i.getImage();
    }

    /** Returns an ImageIcon, or null if the path was invalid. */
    private static ImageIcon createImageIcon(String path) {
        java.net.URL imgURL = Button.class.getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL);
        } else {
            System.err.println("Couldn't find file: " + path);
            return null;
        }
    }

}
