/*
 * Adds three fields to GenericResponse: a display message plus two int counters, max_qnum and
 * init_progress, which default to 0.
 */
package com.ixlazo.alfred.comms.data;

public class TeachGenericResponse extends GenericResponse {

    public String display_msg;
    public int max_qnum;

    public int init_progress;

    public TeachGenericResponse() {
    }

    /**
     * Prints only the fields declared in this class; inherited ones such as result and uid are
     * left out.
     */
    @Override
    public String toString() {
        return "TeachGenericResponse [display_msg=" + display_msg
                + ", max_qnum=" + max_qnum + ", init_progress=" + init_progress
                + "]";
    }
    
}
