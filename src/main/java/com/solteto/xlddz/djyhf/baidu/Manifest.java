/*
 * Holds one permission-name string constant that code can reference by field.
 */
package com.solteto.xlddz.djyhf.baidu;

public final class Manifest {
    public static final class permission {
        public static final String BDDKlord="baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.mas.wawagame.BDDKlord";
    }
}
