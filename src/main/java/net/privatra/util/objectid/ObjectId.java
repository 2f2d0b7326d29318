/*
 * Carries an id string given to the public constructor; toString returns it and getLength gives
 * its character count.
 */
package net.privatra.util.objectid;

public class ObjectId {
    private String id;
    
    private ObjectId(){  
        super();
    }

    public ObjectId(String id){
        super();
        setId(id);
    }
    
    private String getId() {
        return id;
    }
    
    public int getLength(){
        // Fails with a NullPointerException when the object was built with a null id.
        return getId().length();    
    }
       
    private void setId(String newValue) {
        this.id = newValue;
    } 
    
    public String toString(){
        return getId();
    }
}
