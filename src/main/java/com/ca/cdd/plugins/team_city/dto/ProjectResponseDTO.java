/*
 * Maps the parameters section of a project info JSON response: the "parameters" key holds a
 * Property wrapper whose "property" array holds name/value pairs. RunBuildTask fetches this and
 * passes it to TeamCityUtils to check the requested build parameters. Unknown JSON keys are
 * ignored at every level.
 */
package com.ca.cdd.plugins.team_city.dto;

import com.ca.cdd.plugins.team_city.constants.DefaultValues;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Represent DTO for project artifacts.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProjectResponseDTO {
    @JsonProperty("parameters")
    private Property parameters;


    public Property getProperties() {
        return parameters;
    }


    @Override
    public String toString() {
        return "BuildResponseDTO{" +
                ", parameters=" + parameters +
                '}';
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Property {
        @JsonProperty("property")
        private List<BuildParameter> property = null;

        public List<BuildParameter> getParameters() {
            return property;
        }

        @Override
        public String toString() {
            return "Property{" +
                    "property=" + property +
                    '}';
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class BuildParameter {
        @JsonProperty("name")
        private String name;
        @JsonProperty("value")
        private String value;

        public String getName() {
            return name;
        }


        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            // StringUtils.isEmpty treats both null and "" as empty, so either prints as
            // DefaultValues.EMPTY_VALUE.
            return name + "=" + (StringUtils.isEmpty(value) ? DefaultValues.EMPTY_VALUE : value);
        }
    }
}
