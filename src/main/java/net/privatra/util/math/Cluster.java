/*
 * Splits rows, each a Hashtable with OBJECT_ID and a BigDecimal OBJECT_ATTRIBUTE, into levels
 * numbered as strings. Classify returns new rows with OBJECT_LEVEL added. If there are no more
 * rows than levels, each row gets its own level in input order. Otherwise SampleOrdered sorts the
 * rows by attribute in descending order, fixed-size runs get levels 1 to number-1, and the rest
 * get level number. A final pass moves each row that ties with its predecessor into that row's
 * level.
 */
package net.privatra.util.math;

import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.Vector;


public class Cluster{

    public Vector Classify(Vector sample,int number){
        Vector ClassifyResult=new Vector();
        Hashtable temp=null;
        String object_id=null;
        BigDecimal object_attribute=null;
        String object_level=null;

        int samplesize=sample.size();
        // No sorting happens here: 3 rows with 5 levels become "1", "2", "3" in input order;
        // Hashtable rejects null values, so each row needs a non-null id and attribute.
        if(samplesize<=number){
            for(int i=0;i<samplesize;i++){
                temp=(Hashtable)sample.elementAt(i);
                object_id=(String)temp.get("OBJECT_ID");
                object_attribute=(BigDecimal)temp.get("OBJECT_ATTRIBUTE");
                Hashtable temp_res=new Hashtable();
                temp_res.put("OBJECT_ID",object_id);
                temp_res.put("OBJECT_ATTRIBUTE",object_attribute);
                temp_res.put("OBJECT_LEVEL",i+1+"");
                ClassifyResult.addElement(temp_res);
            }
        }
        else{
            Vector SampleOrdered=SampleOrdered(sample);

            Vector ClassifyResultTemp=new Vector();
            int clusterinit=1;
            int size=samplesize;
            int begin=0;
            int clusternumber[]=new int[number];

            // Levels 1 to number-1 each take 2*samplesize/10 rows, using integer division, while
            // rows remain. For example, 10 rows and 3 levels give rows 0-1 level 1 and rows 2-3
            // level 2.
            for(;clusterinit!=number;){
                // Math.min stops runs at the end of the data: with 12 rows and 11 levels, each run
                // is 2 rows, so levels 1-5 take rows 0-9, level 6 takes rows 10-11, and levels
                // 7-10 get none.
                int end=Math.min(begin+2*size/10,samplesize);

                for(int k=begin;k<end;k++){
                    temp=(Hashtable)SampleOrdered.elementAt(k);
                    object_id=(String)temp.get("OBJECT_ID");
                    object_attribute=(BigDecimal)temp.get("OBJECT_ATTRIBUTE");
                    Hashtable temp_res=new Hashtable();
                    temp_res.put("OBJECT_ID",object_id);
                    temp_res.put("OBJECT_ATTRIBUTE",object_attribute);
                    temp_res.put("OBJECT_LEVEL",clusterinit+"");
                    ClassifyResultTemp.addElement(temp_res);
                }
                clusternumber[clusterinit]=end;
                begin=end;
                // begin was just set to end, so size stays samplesize and every run has the same
                // length.
                size=size-end+begin;
                clusterinit++;
            }
            // Whatever the runs leave goes to the last level, number; with 10 rows and 3 levels,
            // that is rows 4-9.
            for(int k=begin;k<samplesize;k++){
                temp=(Hashtable)SampleOrdered.elementAt(k);
                object_id=(String)temp.get("OBJECT_ID");
                object_attribute=(BigDecimal)temp.get("OBJECT_ATTRIBUTE");
                Hashtable temp_res=new Hashtable();
                temp_res.put("OBJECT_ID",object_id);
                temp_res.put("OBJECT_ATTRIBUTE",object_attribute);
                temp_res.put("OBJECT_LEVEL",clusterinit+"");
                ClassifyResultTemp.addElement(temp_res);
            }

            // equal attributes stay in the same cluster as their predecessor
            BigDecimal maxattribute=new BigDecimal(999999999);
            // Starts as "1", so a first row whose attribute is at least 999999999 is placed in
            // level "1".
            String clusterid=new String("1");
            for(int i=0;i<ClassifyResultTemp.size();i++){
                temp=(Hashtable)ClassifyResultTemp.elementAt(i);
                object_id=(String)temp.get("OBJECT_ID");
                object_attribute=(BigDecimal)temp.get("OBJECT_ATTRIBUTE");
                object_level=(String)temp.get("OBJECT_LEVEL");
                // Rows arrive in descending order, so compareTo >= 0 means a tie with the previous
                // row; attributes 9, 8, 8 with levels 1, 1, 2 become 1, 1, 1, and since clusterid
                // takes the new level, the change carries through further equal rows.
                if(object_attribute.compareTo(maxattribute)>=0){
                    if(!object_level.equals(clusterid)){
                        object_level=clusterid;
                    }
                }
                clusterid=object_level;
                maxattribute=object_attribute;
                Hashtable Resulttemp=new Hashtable();
                Resulttemp.put("OBJECT_ID",object_id);
                Resulttemp.put("OBJECT_ATTRIBUTE",object_attribute);
                Resulttemp.put("OBJECT_LEVEL",object_level);
                ClassifyResult.addElement(Resulttemp);
            }
        }
        return ClassifyResult;
    }

    /**
     * Returns new rows holding only OBJECT_ID and OBJECT_ATTRIBUTE, sorted by attribute in
     * descending order; an empty input returns null rather than an empty Vector.
     */
    public Vector SampleOrdered(Vector sample){
        Vector OrderedResult=new Vector();
        String object_id=null;
        BigDecimal object_attribute=null;

        int samplesize=sample.size();
        if(samplesize<=0){
            return null;
        }
        else{
            BigDecimal attr[]=new BigDecimal[samplesize];
            String obj[]=new String[samplesize];
            for(int i=0;i<samplesize;i++){
                Hashtable temp=(Hashtable)sample.elementAt(i);
                obj[i]=(String)temp.get("OBJECT_ID");
                attr[i]=(BigDecimal)temp.get("OBJECT_ATTRIBUTE");
            }
            // bubble sort, descending by attribute
            for(int j=0;j<attr.length;j++){
                for(int k=0;k<(attr.length-j-1);k++){
                    // Swapping only when strictly smaller keeps equal attributes in input order,
                    // and ids move with their attributes; a null attribute makes compareTo throw
                    // NullPointerException.
                    if(attr[k].compareTo(attr[k+1])<0){
                        object_attribute=attr[k];
                        attr[k]=attr[k+1];
                        attr[k+1]=object_attribute;
                        object_id=obj[k];
                        obj[k]=obj[k+1];
                        obj[k+1]=object_id;
                    }
                }
            }
            for(int i=0;i<obj.length;i++){
                Hashtable temp=new Hashtable();
                temp.put("OBJECT_ID",obj[i]);
                temp.put("OBJECT_ATTRIBUTE",attr[i]);
                OrderedResult.addElement(temp);
            }
        }
        return OrderedResult;
    }
}
