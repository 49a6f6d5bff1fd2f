package com.velrerix.framework;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

public class SettingsStore {
    // All the settings are grouped in a byte array
    // 1st byte - SOUND
    // 2nd byte - ILLUMINATION
    // 3rd byte - SILENT_ALERT
    
    private byte [] values = {1,1,1}; 
    private final String storeName = "SettingsRS";
    
    public SettingsStore() {
        
    }
    
    /**
     * Cargar los settings de de la tienda de datos persistentes de la plataforma MIDP.
     * @return Código de resultado de la carga:
     * <ul>
     * <li><code>0</code> La carga terminó satisfactoriamente.</li>
     * <li><code>-3</code> RecordStoreFullException.</li>
     * <li><code>-4</code> Excepción diferente a RecordStoreFullException.</li>
     * </ul>
     */
    
    public byte load() {
        // The store is opened with create enabled, so the first run creates it and then writes the
        // default values.
        RecordStore rs = null;
        int errorCounter = 0;
        
        try {
            // Abrir el RecordStore, crearlo si no existe.
            rs = RecordStore.openRecordStore(storeName, true);
            
            // An empty store gets the in-memory defaults written as its first record. Otherwise
            // record 1 replaces the whole array. RMS numbers records from 1.
            if (rs.getNumRecords() == 0) {
            	// No hay registro con los settings, se crea. 
            	rs.addRecord(values, 0, values.length);            	
            } else {
            	// Ya existen los settings
            	values = rs.getRecord(1);
            }
            
        } catch (RecordStoreFullException e) {
            System.out.println(e);
            // The result is an assignment of -3 rather than a decrement, so load returns 0, -3 or
            // -4 and nothing else.
            errorCounter =- 3;            
        } catch (Exception e) {
            System.out.println(e);
            errorCounter =- 4;
        } finally {
            // Closing runs on every path. Any exception from the close is swallowed, so it never
            // changes the result code.
            try {
                rs.closeRecordStore();
            } catch (Exception e) {/* No hacer nada */}
        }
        return (byte) errorCounter;
    }    
    
    /**
     * Obtener String con los valores actuales de los settings (útil para depuración).
     * @return Cadena con descripción de todos los valores de los settings
     */
    public String toString() {
        // Values print straight after each other with no separator between pairs, for example
        // "SOUND=1ILLUMINATION=1SILENT_ALERT=1".
        return "Settings[" + "SOUND=" + values[0] + "ILLUMINATION=" + values[1] + 
                "SILENT_ALERT=" + values[2] + "]";
    }
    
}
