/*
 * Carries the fields common to every reply: an API version, a Result holding a code and message,
 * timing values and a uid. Two static factories build ready-made success and error replies.
 */
package com.ixlazo.alfred.comms.data;

import com.ixlazo.alfred.data.Result;

public class GenericResponse {

    public double api_version;
    public Result result;
    public double timeused;
    public String processing_time;
    public String uid;
    
    public GenericResponse() {
        
    }

    /**
     * Leaves uid null. The no-argument constructor also leaves result null, so result must be set
     * before result.code is read.
     */
    public GenericResponse(double api_version, Result result, double timeused,
            String processing_time) {
        super();
        this.api_version = api_version;
        this.result = result;
        this.timeused = timeused;
        this.processing_time = processing_time;
    }
    
    /**
     * The message text is equal to ResponseConstants.RESULT_CODE_OK_MSG, but it is a separate
     * literal, so changing one does not change the other.
     */
    public static GenericResponse defaultOKResponse() {
        GenericResponse resp = new GenericResponse();
        resp.result = new Result();
        resp.result.code = ResponseConstants.RESULT_CODE_OK;
        resp.result.msg = "Everything is cool!";
        return resp;
    }
    
    /**
     * Sets the literal code 1, which differs from RESULT_CODE_OK (0). The numeric fields stay 0.0
     * and uid stays null.
     */
    public static GenericResponse errorResponse(String message) {
        GenericResponse resp = new GenericResponse();
        resp.result = new Result();
        resp.result.code = 1;
        resp.result.msg = message;
        return resp;
    }

}
