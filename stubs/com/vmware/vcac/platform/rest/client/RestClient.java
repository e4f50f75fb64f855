// Stand-in for the platform library's RestClient.
package com.vmware.vcac.platform.rest.client;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vmware.vcac.platform.rest.client.authentication.Authentication;

import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class RestClient {

   public static final ObjectMapper MAPPER = new ObjectMapper()
         .setVisibility(PropertyAccessor.ALL, Visibility.NONE)
         .setVisibility(PropertyAccessor.FIELD, Visibility.ANY)
         .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

   private final RestTemplate template = new RestTemplate(
         List.of(new StringHttpMessageConverter(), new MappingJackson2HttpMessageConverter(MAPPER)));

   private final String baseUrl;

   private final Authentication authentication;

   private MediaType mediaType = MediaType.APPLICATION_JSON;

   public RestClient(String baseUrl, Authentication authentication) {
      this.baseUrl = baseUrl;
      this.authentication = authentication;
   }

   public void setMediaType(MediaType mediaType) {
      this.mediaType = mediaType;
   }

   public Authentication getAuthentication() {
      return authentication;
   }

   public <T> T get(String path, Class<T> type) {
      return exchange(HttpMethod.GET, path, null, type);
   }

   public <T> T post(String path, Object body, Class<T> type) {
      return exchange(HttpMethod.POST, path, body, type);
   }

   public void put(String path, Object body) {
      exchange(HttpMethod.PUT, path, body, Void.class);
   }

   public void delete(String path) {
      exchange(HttpMethod.DELETE, path, null, Void.class);
   }

   private <T> T exchange(HttpMethod method, String path, Object body, Class<T> type) {
      HttpHeaders headers = new HttpHeaders();
      headers.setContentType(mediaType);
      String header = authentication.getAuthorizationHeader();
      if (header != null) {
         headers.set(HttpHeaders.AUTHORIZATION, header);
      }
      return template.exchange(baseUrl + path, method, new HttpEntity<>(body, headers), type).getBody();
   }
}
