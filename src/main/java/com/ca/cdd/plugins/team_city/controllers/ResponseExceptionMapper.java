/*
 * Turns any exception that reaches the JAX-RS layer into a 400 Bad Request, after logging it. The
 * JSON body is a PluginErrorDto with the UNEXPECTED code and the exception's localized message.
 */
package com.ca.cdd.plugins.team_city.controllers;

import com.ca.rp.plugins.dto.error.ErrorCode;
import com.ca.rp.plugins.dto.error.PluginErrorDto;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Provider
public class ResponseExceptionMapper implements ExceptionMapper<Exception> {

    private static final Logger logger = LoggerFactory.getLogger(ResponseExceptionMapper.class);

    @Override
    public Response toResponse(Exception exception){
        // SLF4J treats the exception passed after the single placeholder as the throwable, so the
        // stack trace is logged as well.
        logger.error("ResponseExceptionMapper caught an exception: [{}]",
                exception.getLocalizedMessage(), exception);

        PluginErrorDto errorDto = new PluginErrorDto(ErrorCode.UNEXPECTED, exception.getLocalizedMessage());
        return Response
                .status(Response.Status.BAD_REQUEST)
                .entity(errorDto)
                .type(MediaType.APPLICATION_JSON)
                .build();
    }
}
