/*
 * Holds one VMID, made when the instance is created; its text is the JVM-identifying prefix that
 * ObjectIdFactory puts in front of each counter value.
 */
package net.privatra.util.objectid;

import java.rmi.dgc.VMID;

public class HighValue{
    private VMID highValue = new VMID();
    
    private VMID getHighValue() {
        return highValue;
    }
    
    private void setHighValue(VMID newValue) {
        this.highValue = newValue;
    } 
   
    public String toString(){
        return getHighValue().toString();
    }
}
