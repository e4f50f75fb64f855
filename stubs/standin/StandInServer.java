// Stand-in for the platform's servers: component registry, SSO, Horizon OAuth2, identity, authorization, plugins.
package standin;

import static com.vmware.vcac.platform.rest.client.RestClient.MAPPER;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.*;
import com.vmware.vcac.componentregistry.rest.stubs.*;
import com.vmware.vcac.platform.security.*;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.Signature;
import java.time.Instant;
import java.util.*;
import java.util.regex.*;

public class StandInServer {

   private final String tenant;

   private final Map<String, String> users = new HashMap<>();

   private final Map<String, Long> tokens = new HashMap<>();

   private final Map<String, String> clients = new HashMap<>();

   private final Map<String, String> solutionUsers = new HashMap<>();

   private final Map<String, JsonNode> services = new LinkedHashMap<>();

   private final List<JsonNode> authorizationConfigs = new ArrayList<>();

   private final Set<String> plugins = new LinkedHashSet<>();

   private final CertificateHandle key = CertificateUtil.generateCertificate("standin", new InMemoryCertificateStore());

   private HttpServer server;

   private HttpExchange exchange;

   private Matcher matcher;

   private int status;

   public StandInServer(String mode, String tenant, String... users) throws IOException {
      this.tenant = tenant;
      for (String user : users) {
         this.users.put(user.split(":", 2)[0], user.split(":", 2)[1]);
      }
      clients.put("cafe-cli", null);
      seed("sso", "sso", "sso", "horizon".equals(mode) ? EndPointProtocol.REST : EndPointProtocol.SOAP,
            CertificateUtil.toPem(key.getCertificate()), new Attribute("DEFAULT_TENANT", tenant),
            new Attribute("CAFE_CLI_OWNER", "cafe-cli"));
      for (String[] service : new String[][] {{"identity", "identity/tokens"}, {"authorization", "authorization"},
                                              {"plugin", "plugins"}}) {
         seed(service[0], service[0] + ".api", service[1], EndPointProtocol.REST, null);
      }
   }

   public static void main(String[] args) throws IOException {
      new StandInServer(args[0], args[1], Arrays.copyOfRange(args, 2, args.length)).start();
   }

   public void start() throws IOException {
      server = HttpServer.create(new InetSocketAddress("localhost", 80), 0);
      server.createContext("/", this::handle);
      server.start();
   }

   public void stop() {
      server.stop(0);
   }

   private void seed(String type, String endPointType, String path, EndPointProtocol protocol, String certificate,
                     Attribute... attributes) throws IOException {
      services.put(UUID.randomUUID().toString(), MAPPER.valueToTree(new ServiceInfo(new ServiceType(type, type),
            new EndPoint(new URL("http://localhost/" + path), new EndPointType(endPointType, protocol), certificate,
                  attributes))));
   }

   private synchronized void handle(HttpExchange current) throws IOException {
      exchange = current;
      String request = current.getRequestMethod() + " " + current.getRequestURI().getPath();
      byte[] body = new byte[0];
      try {
         status = 200;
         Object answer = route(request, new String(current.getRequestBody().readAllBytes(), UTF_8));
         if (answer != null) {
            body = answer instanceof String ? ((String) answer).getBytes(UTF_8) : MAPPER.writeValueAsBytes(answer);
         }
      } catch (Exception e) {
         status = Math.max(status, 400);
      }
      current.getResponseHeaders().set("Content-Type", "application/json");
      current.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
      current.getResponseBody().write(body);
      current.close();
      System.out.println(request + " -> " + status);
   }

   private boolean is(String request, String regex) {
      matcher = Pattern.compile(regex).matcher(request);
      return matcher.matches();
   }

   private Object route(String request, String body) throws Exception {
      if (is(request, "GET /component-registry/endpoints/(.+)")) {
         for (JsonNode service : services.values()) {
            for (JsonNode endPoint : service.path("endPoints")) {
               if (endPoint.path("endPointType").path("typeId").asText().equals(matcher.group(1))) {
                  return endPoint;
               }
            }
         }
         throw fail(404);
      }
      if (!request.matches("\\w+ /(identity|sso|oauth)/.*")) {
         // the other routes need Bearer with an issued, unexpired token
         String header = exchange.getRequestHeaders().getFirst("Authorization");
         Long expires = header != null && header.startsWith("Bearer ") ? tokens.get(header.substring(7)) : null;
         if (expires == null || expires < System.currentTimeMillis()) {
            throw fail(401);
         }
      }
      if (is(request, "GET /component-registry/service-types")) {
         Matcher query = Pattern.compile("page=(\\d+)&limit=(\\d+)&\\$filter=(name eq '(.*)')?")
               .matcher(exchange.getRequestURI().getQuery());
         query.matches();
         Set<JsonNode> types = new LinkedHashSet<>();
         for (JsonNode service : services.values()) {
            if (query.group(3) == null
                  || query.group(4).replace("''", "'").equals(service.at("/serviceType/name").asText())) {
               types.add(service.path("serviceType"));
            }
         }
         int limit = Integer.parseInt(query.group(2));
         return types.stream().skip((Integer.parseInt(query.group(1)) - 1L) * limit).limit(limit).toArray();
      }
      if (is(request, "GET /component-registry/services/default/(.+)")) {
         for (JsonNode service : services.values()) {
            if (service.at("/serviceType/serviceTypeId").asText().equals(matcher.group(1))) {
               return service;
            }
         }
         throw fail(404);
      }
      if (is(request, "POST /component-registry/services")) {
         String id = UUID.randomUUID().toString();
         services.put(id, ((ObjectNode) MAPPER.readTree(body)).put("id", id));
         return services.get(id);
      }
      if (is(request, "PUT /component-registry/services/(.+)")) {
         return done(services.replace(matcher.group(1), MAPPER.readTree(body)) != null, 204, 404);
      }
      if (is(request, "POST /identity/tokens")) {
         JsonNode credentials = MAPPER.readTree(body);
         checkUser(credentials.path("tenant").asText(), credentials.path("username").asText(),
               credentials.path("password").asText());
         String id = UUID.randomUUID().toString();
         return Map.of("id", id, "expires", issue(id, 28800), "tenant", tenant);
      }
      if (is(request, "POST /sso/sts/([^/]+)")) {
         // The token request is read here as JSON holding either a username and password or a
         // certificate, whereas the SSO server's STS takes WS-Trust SOAP requests.
         JsonNode tokenRequest = MAPPER.readTree(body);
         if (tokenRequest.has("username")) {
            String username = tokenRequest.path("username").asText();
            checkUser(matcher.group(1), username, tokenRequest.path("password").asText());
            return assertion(username, tokenRequest.path("lifetimeSeconds").asLong());
         }
         for (Map.Entry<String, String> solutionUser : solutionUsers.entrySet()) {
            if (solutionUser.getValue().equals(tokenRequest.path("certificate").asText())) {
               return assertion(solutionUser.getKey(), 7 * 24 * 3600);
            }
         }
         throw fail(401);
      }
      if (is(request, "GET /sso/metadata/(.+)")) {
         return Map.of("signingCertificate", CertificateUtil.toPem(key.getCertificate()));
      }
      if (is(request, "POST /oauth/([^/]+)/token")) {
         // The grant is read here from a JSON body, whereas an OAuth 2.0 token endpoint takes
         // form-encoded parameters.
         JsonNode form = MAPPER.readTree(body);
         String clientId = form.path("client_id").asText();
         String secret = clients.get(clientId);
         boolean password = form.path("grant_type").asText().equals("password");
         if (password) {
            checkUser(matcher.group(1), form.path("username").asText(), form.path("password").asText());
         }
         // a password grant needs the client's secret if it has one, a client_credentials grant always
         require(clients.containsKey(clientId) && (password || form.path("grant_type").asText().equals(
               "client_credentials")) && (secret == null ? password : secret.equals(form.path("client_secret").asText())), 401);
         return Map.of("access_token", accessToken(form.path("username").asText(clientId)),
               "expires_in", 28800);
      }
      if (is(request, "POST /sso/admin/([^/]+)/solution-users")) {
         checkAdministrator();
         JsonNode solutionUser = MAPPER.readTree(body);
         return done(solutionUsers.putIfAbsent(solutionUser.path("name").asText(),
               solutionUser.path("certificate").asText()) == null, 201, 409);
      }
      if (is(request, "DELETE /sso/admin/([^/]+)/solution-users/(.+)")) {
         checkAdministrator();
         return done(solutionUsers.remove(matcher.group(2)) != null, 204, 404);
      }
      if (is(request, "POST /oauth/([^/]+)/clients")) {
         checkAdministrator();
         JsonNode client = MAPPER.readTree(body);
         String clientId = client.path("clientId").asText();
         require(!clients.containsKey(clientId), 409);
         clients.put(clientId, client.path("secret").textValue());
         return done(true, 201, 0);
      }
      if (is(request, "(?:GET|DELETE) /oauth/([^/]+)/clients/(.+)")) {
         checkAdministrator();
         require(clients.containsKey(matcher.group(2)), 404);
         return request.startsWith("GET") ? null : done(clients.keySet().remove(matcher.group(2)), 204, 0);
      }
      if (is(request, "POST /authorization")) {
         authorizationConfigs.add(MAPPER.readTree(body));
         return null;
      }
      if (is(request, "POST /plugins")) {
         return done(plugins.add(MAPPER.readTree(body).path("id").asText()), 201, 409);
      }
      throw fail(404);
   }

   private RuntimeException fail(int failure) {
      status = failure;
      return new IllegalStateException();
   }

   private void require(boolean condition, int failure) {
      if (!condition) {
         throw fail(failure);
      }
   }

   private Object done(boolean condition, int success, int failure) {
      require(condition, failure);
      status = success;
      return null;
   }

   private long issue(String token, long lifetimeSec) {
      long expires = System.currentTimeMillis() + lifetimeSec * 1000;
      tokens.put(token, expires);
      return expires;
   }

   private String assertion(String subject, long lifetimeSec) throws Exception {
      String id = "_" + UUID.randomUUID();
      Instant notBefore = Instant.now();
      Instant notOnOrAfter = notBefore.plusSeconds(lifetimeSec);
      Signature signer = Signature.getInstance("SHA256withRSA");
      signer.initSign(key.getPrivateKey());
      signer.update(String.join("|", id, subject, notBefore.toString(), notOnOrAfter.toString()).getBytes(UTF_8));
      issue(id, lifetimeSec);
      // Assertions come back in the one-line format that the DefaultTokenFactory stub accepts, not
      // as the SAML assertion XML that a real STS returns.
      return String.format("<Assertion ID=\"%s\" Subject=\"%s\" NotBefore=\"%s\" NotOnOrAfter=\"%s\" Signature=\"%s\"/>",
            id, subject, notBefore, notOnOrAfter, Base64.getEncoder().encodeToString(signer.sign()));
   }

   private String accessToken(String subject) throws IOException {
      Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
      long exp = System.currentTimeMillis() / 1000 + 28800;
      String token = encoder.encodeToString("{\"alg\":\"none\"}".getBytes(UTF_8)) + "."
            + encoder.encodeToString(MAPPER.writeValueAsBytes(Map.of("sub", subject, "exp", exp))) + ".";
      issue(token, 28800);
      return token;
   }

   private void checkUser(String tenantId, String username, String password) {
      require(tenant.equals(tenantId) && password != null && password.equals(users.get(username)), 401);
   }

   // Basic, with a user of the tenant that the path names
   private void checkAdministrator() {
      String header = exchange.getRequestHeaders().getFirst("Authorization");
      String[] credentials = header == null || !header.startsWith("Basic ") ? new String[1]
            : new String(Base64.getDecoder().decode(header.substring(6)), UTF_8).split(":", 2);
      checkUser(matcher.group(1), credentials[0], credentials.length > 1 ? credentials[1] : null);
   }
}
