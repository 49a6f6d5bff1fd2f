package com.velrerix.framework.utils;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * The strings live in a static array, so every instance and getString share one table filled by
 * loadStrings.
 */
public class LanguageStrings {
    /**
     * Única instancia de la clase.
     */
    private static LanguageStrings instance;
    
    private static int entryCount = 73;
    /**
     * The resource must supply at least this many UTF strings in order. The array index is the
     * string ID.
     */
    public static String[] entries = new String[entryCount]; 
    
    /**
     * Constructor.
     */
    public LanguageStrings() {
        // Cargar los strings.
        this.loadStrings();
    }
    
    /**
     * Obtener un objeto LanguageStrings
     * @return Objeto de lectura de strings
     */
    public synchronized static LanguageStrings getInstance() {
        // Creating the instance loads the strings, so getString returns null entries until
        // getInstance or the constructor has run.
        if (instance == null) {
            instance = new LanguageStrings();
        }
        return instance;
    }
    
    /**
     * Cargar un archivo de recursos con los strings del lenguaje definido
     * por el propio teléfono.
     * Formato:    
     * <ul>
     * <li>1 String registro 1 en UTF</li>
     * <li>1 String registro 2 en UTF</li>
     * </ul>
     * 
     * <br/>... etc
     * @return Número de strings leídos, o su negativo si ocurrió una excepción.
     */
    public int loadStrings() {
    	StringBuffer sb = new StringBuffer();
        DataInputStream datosReader = null;
        InputStream is = null;
        
        // Retorno. 
        int returnCode = 0;
        int i = 0;
        try {
            // Obtener el locale usado por el celular este.
            String language = System.getProperty("microedition.locale");
            // El lenguaje predeterminado es "en": english.
            if (language == null) {
                // A missing locale property falls back to English.
                language = "en";
            }
            sb.append("/lang/");
            sb.append(language);
            sb.append(".lng");
            
            is = getClass().getResourceAsStream(sb.toString());
            
            // An unknown locale file falls back to the English resource.
            if (is == null) {
            	// Si no existe el archivo, ir por el inglés.
            	is = getClass().getResourceAsStream("/lang/en.lng");
            } 
        		
            datosReader = new DataInputStream(is);
            
            // Each entry is read as a length-prefixed UTF string.
            for (i=0; i<entryCount;i++) {
            	entries[i] = datosReader.readUTF();
            }
            
            returnCode = i;
            
        } catch (Exception e) {
// i counts the strings read before the failure. For example, a failure on the sixth string returns
// -5.
System.out.println("erd"+e);
            // Ocurrió una excepción
        	returnCode = -1 * i;
        } finally {
        	
        	// The stream is closed only through the reader that wraps it.
        	if (datosReader != null) {
        		// Cerrar el recurso abierto
                try {
                	datosReader.close();
				} catch (Exception e) {
					// No hacer nada
				}
        	}
        }
        // Retornar el código
        return returnCode;
    }
    
    /**
     * Obtener un String en el lenguaje actual del teléfono.
     * @param ID ID del string a obtener.
     * @return String en el lenguaje actual.
     */
    public static String getString(int ID) {
    	// IDs must be between 0 and 72. Any other ID throws ArrayIndexOutOfBoundsException.
    	return entries[ID];        
    }
}
