/*
 * Produces copies of String, BigDecimal, Date and CloneEntity values, and copies a list element by
 * element using those methods; every method returns null for null input. cloneClazzs names the
 * same four types that cloneList copies instead of sharing.
 */
package cn.raldavel.fresh.common.utils;

import cn.raldavel.fresh.common.entity.CloneEntity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CloneUtils {
    public static Class[] cloneClazzs = {String.class, BigDecimal.class, Date.class, CloneEntity.class};
    public static String cloneString(String string){
        String cloneString = null;
        if(string != null){
            cloneString = new String(string);
        }
        return cloneString;
    }
    public static BigDecimal cloneBigDecimal(BigDecimal bigDecimal){
        BigDecimal cloneBD = null;
        if(bigDecimal != null){
            // Example: 12.50 has unscaled value 1250 and scale 2, and is rebuilt as 1250 × 10^-2.
            int scale = bigDecimal.scale();
            // The same digits at the same scale, so no precision is lost.
            cloneBD = new BigDecimal(bigDecimal.unscaledValue(), scale);
        }
        return cloneBD;
    }
    public static Date cloneDate(Date date){
        Date cloneDate = null;
        if(date != null){
            // Date.clone returns Object, hence the cast; the copy holds the same millisecond time
            // but is a separate mutable object.
            cloneDate = (Date)date.clone();
        }
        return cloneDate;
    }
    public static List cloneList(List list){
        List cloneList = null;
        if(list != null){
            cloneList = new ArrayList(list.size());
            for(int i = 0; i < list.size(); i++){
                Object object = list.get(i);
                // Null elements are skipped, so [a, null, b] yields a two-element list and the
                // indexes of later elements shift.
                if(object == null)
                    continue;
                if(object instanceof String){
                    cloneList.add(cloneString((String)object));
                }
                else if(object instanceof BigDecimal){
                    cloneList.add(cloneBigDecimal((BigDecimal)object));
                }
                else if(object instanceof Date){
                    cloneList.add(cloneDate((Date)object));
                }
                else if(object instanceof CloneEntity){
                    cloneList.add(((CloneEntity)object).clone());
                }
                else{
                    // Any other type is added by reference, so both lists share that element.
                    cloneList.add(object);
                }
            }
        }
        return cloneList;
    }
}
