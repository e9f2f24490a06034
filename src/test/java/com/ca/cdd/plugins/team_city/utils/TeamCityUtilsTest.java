package com.ca.cdd.plugins.team_city.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ca.cdd.plugins.team_city.exceptions.IllegalInputPropertiesException;
import com.ca.cdd.plugins.team_city.models.RequestData;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class TeamCityUtilsTest {
    private static final Map<String, String> ENDPOINT = Map.of("URL", "http://localhost:8111", "username", "admin",
            "password", "secret");

    private static Element startBody(Map<String, String> taskProperties) throws Exception {
        RequestData data = TeamCityUtils.getRequestData(ENDPOINT, taskProperties, new HashMap<>(), true);
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(TeamCityUtils.getStartBuildEntity(data).getContent()).getDocumentElement();
    }

    @Test
    void startBodyCarriesConfigurationBranchCommentAndParameters() throws Exception {
        Element build = startBody(Map.of("build_config_id", "Demo_Passing", "branchName", "main",
                "comments", "a <comment>", "parameters", "env = prod, url=http://x?a=b"));

        assertEquals("main", build.getAttribute("branchName"));
        assertEquals("Demo_Passing", ((Element) build.getElementsByTagName("buildType").item(0)).getAttribute("id"));
        assertEquals("a <comment>", build.getElementsByTagName("text").item(0).getTextContent());
        Element env = (Element) build.getElementsByTagName("property").item(0);
        Element url = (Element) build.getElementsByTagName("property").item(1);
        assertEquals("env=prod", env.getAttribute("name") + "=" + env.getAttribute("value"));
        assertEquals("url=http://x?a=b", url.getAttribute("name") + "=" + url.getAttribute("value"));
    }

    @Test
    void startBodyLeavesOutWhatIsNotGiven() throws Exception {
        Element build = startBody(Map.of("build_config_id", "Demo_Passing"));

        assertEquals("", build.getAttribute("branchName"));
        assertEquals(0, build.getElementsByTagName("comment").getLength());
        assertEquals(0, build.getElementsByTagName("properties").getLength());
    }

    @Test
    void parameterWithoutValueIsRefused() {
        assertThrows(IllegalInputPropertiesException.class, () -> TeamCityUtils.getRequestData(ENDPOINT,
                Map.of("build_config_id", "Demo_Passing", "parameters", "env=prod,debug"), new HashMap<>(), true));
    }
}
