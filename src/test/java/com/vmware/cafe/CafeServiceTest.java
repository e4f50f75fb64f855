/*
 * Exercises ConsumerService and RegistrationService against a local StandInServer that runs in
 * either "sso" or "horizon" mode and whose tenant holds user alice with password pw. Each test
 * calls start, directly or through registration, before it talks to the server; start stops any
 * running server first, and stop runs after every test. consumer, handle and identity are instance
 * fields, so under JUnit's default per-method lifecycle each test gets fresh ones. The same
 * certificate handle backs the service identity and every holder-of-key token. Error paths are
 * checked against exact exception messages through fails.
 */
package com.vmware.cafe;

import static org.junit.jupiter.api.Assertions.*;

import com.vmware.cafe.consumer.ConsumerService;
import com.vmware.cafe.registration.RegistrationService;
import com.vmware.cafe.registration.ServiceIdentity;
import com.vmware.horizon.common.api.token.SuiteToken;
import com.vmware.vcac.authentication.http.SamlAuthenticationException;
import com.vmware.vcac.authentication.sts.*;
import com.vmware.vcac.componentregistry.rest.stubs.*;
import com.vmware.vcac.platform.data.services.RegistryCatalog;
import com.vmware.vcac.platform.security.*;
import com.vmware.vim.sso.client.*;

import java.io.File;
import java.net.URL;
import java.nio.file.*;
import java.util.Base64;
import java.util.concurrent.*;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.web.client.HttpClientErrorException;

import standin.StandInServer;

class CafeServiceTest {

   private static final String TENANT = "vsphere.local";

   /**
    * Built before any server runs and never rebuilt. The first test switches servers under this
    * one instance and sees a different mode, so the SSO URL, the tenant and the mode are read when
    * each method is called, not fixed here.
    */
   private final ConsumerService consumer = new ConsumerService("http://localhost", null);

   /**
    * Generated in memory for subject svc. It serves as the solution certificate in identity and as
    * the holder-of-key certificate in hokToken and authenticateWithHokToken.
    */
   private final CertificateHandle handle = CertificateUtil.generateCertificate("svc", new InMemoryCertificateStore());

   /**
    * Built from a certificate handle, so the secret is left at its default; horizonLogins reads
    * that default back with getSecret for its client-credentials login.
    */
   private final ServiceIdentity identity = new ServiceIdentity("svc", "svc", handle);

   private StandInServer server; // its tenant has alice with password pw

   /**
    * Calls stop first so that a test switching modes does not leave the previous server running;
    * the last argument seeds the tenant with alice and password pw.
    */
   private void start(String mode) throws Exception {
      stop();
      server = new StandInServer(mode, TENANT, "alice:pw");
      server.start();
   }

   /**
    * Runs after each test and is also called by start and by the last test; the null check covers
    * tests that never start a server.
    */
   @AfterEach
   void stop() {
      if (server != null) {
         server.stop();
      }
   }

   /**
    * Passes only when the call throws RuntimeException or a subclass and the message matches
    * exactly; a checked exception or any other wording fails the test.
    */
   private static void fails(String message, Executable call) {
      assertEquals(message, assertThrows(RuntimeException.class, call).getMessage());
   }

   /**
    * In Horizon mode getTokenService needs a non-empty solution user and gives an
    * OAuth2TokenService. In SSO mode it needs a certificate handle and gives a SamlTokenService.
    */
   @Test
   void registryGivesSsoEndpointTenantAndModeOnEachCall() throws Exception {
      start("horizon");
      assertEquals("http://localhost/sso", consumer.getSsoUrl().toString());
      assertEquals(TENANT, consumer.getDefaultSystemTenant());
      assertTrue(consumer.isHorizonModeEnabled());
      assertTrue(consumer.getTokenService(new ServiceIdentity("s", "s", "x")) instanceof OAuth2TokenService);
      fails("Service solution user can't be empty!", () -> consumer.getTokenService(new ServiceIdentity("s", "", "x")));
      start("sso");
      assertFalse(consumer.isHorizonModeEnabled());
      assertTrue(consumer.getTokenService(new ServiceIdentity("s", "s", handle)) instanceof SamlTokenService);
      // The three-string identity carries no certificate handle; SSO mode rejects it, although
      // Horizon mode accepted the same kind above.
      fails("Service certificate handle can't be null!", () -> consumer.getTokenService(new ServiceIdentity("s", "s", "x")));
   }

   /**
    * Both kinds of token, SAML from the STS and OAuth2 SuiteToken, count as live with two days
    * left and as expired with one hour left, so the expiry margin lies between those two.
    */
   @Test
   void stsTokensWithLessThanADayLeftAreExpired() throws Exception {
      start("sso");
      assertFalse(consumer.isTokenExpired(hokToken("pw", 2 * 86400)));
      assertTrue(consumer.isTokenExpired(hokToken("pw", 3600)));
      for (long lifetime : new long[] {2 * 86400, 3600}) {
         // Builds a three-part JWT whose middle part is the base64url payload with exp in epoch
         // seconds. For example, a clock of 1,700,000,000 s and a lifetime of 3600 give exp
         // 1,700,003,600.
         String payload = "{\"exp\":" + (System.currentTimeMillis() / 1000 + lifetime) + "}";
         SuiteToken token = new SuiteToken("e30." + Base64.getUrlEncoder().encodeToString(payload.getBytes()) + ".");
         // Only the one-hour token should count as expired, so the expected value is the lifetime
         // comparison itself.
         assertEquals(lifetime == 3600, consumer.isTokenExpired(token));
      }
      // Any other argument type fails, and the message names its simple class name.
      fails("Unknown token type 'String'!", () -> consumer.isTokenExpired("token"));
      // getDefaultStsAdapter needs no tenant, and the token it issues names the user as its
      // subject.
      assertEquals("alice", consumer.getDefaultStsAdapter().acquireHokToken("alice", "pw", handle,
            new TokenSpec.Builder(60).createTokenSpec()).getSubject());
      assertThrows(AuthenticationFailedException.class, () -> hokToken("wrong", 60));
      start("horizon");
      // STS adapters exist only in SSO mode, so asking for one in Horizon mode fails.
      fails("Unable to perform this operation in Horizon mode!", () -> consumer.getStsAdapter(TENANT));
   }

   /**
    * Acquires a holder-of-key SAML token for alice from TENANT's adapter, bound to handle's
    * certificate, with the given lifetime in seconds.
    */
   private SamlToken hokToken(String password, long lifetimeSec) {
      return consumer.getStsAdapter(TENANT).acquireHokToken("alice", password, handle,
            new TokenSpec.Builder(lifetimeSec).createTokenSpec());
   }

   /**
    * Before any login, getUserAuthentication throws IllegalStateException. Password login works
    * with or without a tenant, the four-argument form is refused in SSO mode, and a holder-of-key
    * token logs in only when its XML is unaltered.
    */
   @Test
   void ssoLoginAndHokToken() throws Exception {
      start("sso");
      assertThrows(IllegalStateException.class, consumer::getUserAuthentication); // not provided
      consumer.authenticate("alice", "pw");
      assertTrue(consumer.isAuthenticated());
      assertThrows(AuthenticationFailedException.class, () -> consumer.authenticate(TENANT, "alice", "bad"));
      fails("Unable to authenticate with this method in SSO mode!", () -> consumer.authenticate("alice", "pw", "c", "x"));
      // The XML is captured once so that the tampered copy and the accepted copy come from the
      // same token.
      String xml = hokToken("pw", 600).toXml();
      // Changing alice to eve in the XML gets the token rejected with SamlAuthenticationException;
      // this call also covers the overload without a tenant.
      assertThrows(SamlAuthenticationException.class, () -> consumer.authenticateWithHokToken("alice",
            xml.replace("alice", "eve"), handle.getCertificate(), handle.getPrivateKey()));
      consumer.authenticateWithHokToken(TENANT, "alice", xml, handle.getCertificate(), handle.getPrivateKey());
      assertTrue(consumer.isAuthenticated());
   }

   /**
    * Registers the solution provider first so that client-credentials login with identity's secret
    * can succeed. It then covers password, client-credentials and raw-token logins in Horizon
    * mode.
    */
   @Test
   void horizonLogins() throws Exception {
      registration("horizon").registerSsoSolutionProvider("alice", "pw");
      consumer.authenticate("alice", "pw");
      // Keeps what follows the first seven characters of the header, which is the token string
      // that authenticateWithToken reuses at the end.
      String token = consumer.getUserAuthentication().getAuthorizationHeader().substring(7);
      // Horizon mode accepts the four-argument form, unlike SSO mode, but an unknown third
      // argument fails authentication.
      assertThrows(AuthenticationFailedException.class, () -> consumer.authenticate("alice", "pw", "nobody", "x"));
      // A guessed secret is refused; only the secret that identity holds logs in.
      assertThrows(AuthenticationFailedException.class, () -> consumer.authenticateWithClientCredentials("svc", "svc-secret"));
      consumer.authenticateWithClientCredentials("svc", identity.getSecret());
      assertTrue(consumer.isAuthenticated());
      // An unusable token does not throw. It leaves the consumer unauthenticated, and
      // getUserAuthentication then reports an expired session.
      consumer.authenticateWithToken("no token");
      assertFalse(consumer.isAuthenticated());
      fails("Authentication session expired.", consumer::getUserAuthentication);
      // The saved token still logs in, so each authenticateWithToken call replaces the current
      // authentication.
      consumer.authenticateWithToken(token);
      assertTrue(consumer.isAuthenticated());
   }

   /**
    * The empty-password check happens before any server is started, so it needs no network. In
    * both modes, bearer login reaches the authorization service by its endpoint type.
    */
   @Test
   void bearerLoginAndRestClientsForServices() throws Exception {
      fails("'password' must not be empty.", () -> consumer.authenticateBearer(TENANT, "alice", ""));
      for (String mode : new String[] {"sso", "horizon"}) {
         start(mode);
         consumer.authenticateBearer("alice", "pw");
         consumer.getRestClientByEndPointType(RegistryCatalog.AUTHORIZATION_SERVICE).post("", "{}", String.class);
      }
      fails("Unknown service : nope", () -> consumer.getDefaultRestClientForService("nope"));
      // Registers two service types with ids twin1 and twin2 and the same name twin, authenticated
      // as the Horizon-mode bearer login left by the loop.
      for (String id : new String[] {"twin1", "twin2"}) {
         consumer.getRestClientEndPointFactory().getRegistryService(consumer.getUserAuthentication())
               .register(new ServiceInfo(new ServiceType(id, "twin")));
      }
      // A lookup by name needs exactly one match; two matches fail and ask for the exact name.
      fails("Found more than one service type for the service name : twin. Please specify the exact service name.",
            () -> consumer.getDefaultRestClientForService("twin"));
   }

   /**
    * Starts a server in the given mode and gives identity a new RegistrationService that shares
    * consumer's endpoint factory.
    */
   private RegistrationService registration(String mode) throws Exception {
      start(mode);
      // the certificate serves SSO mode, the random default secret Horizon mode
      return new RegistrationService(identity, consumer.getRestClientEndPointFactory());
   }

   /**
    * In each mode a bad admin password gives 401, the first registration returns true, a repeat
    * returns false, and registering again after unregistering returns true.
    */
   @Test
   void solutionProviderIsRegisteredAndAuthenticatesInBothModes() throws Exception {
      for (String mode : new String[] {"sso", "horizon"}) {
         RegistrationService service = registration(mode);
         assertThrows(HttpClientErrorException.Unauthorized.class, () -> service.registerSsoSolutionProvider("alice", "x"));
         // delayedExecutor runs the registration one second later on another thread, so
         // getAuthentication below is asked for before it happens.
         CompletableFuture<Boolean> registered = CompletableFuture.supplyAsync(() -> service
               .registerSsoSolutionProvider("alice", "pw"), CompletableFuture.delayedExecutor(1, TimeUnit.SECONDS));
         if (mode.equals("sso")) {
            assertTrue(service.getAuthentication().isValid()); // retried until the solution user exists
         }
         // get waits for the delayed registration, which must report a new provider.
         assertTrue(registered.get());
         // Repeated calls must give the same authorization header.
         assertEquals(service.getAuthentication().getAuthorizationHeader(),
               service.getAuthentication().getAuthorizationHeader());
         assertFalse(service.registerSsoSolutionProvider("alice", "pw"));
         service.unregisterSsoSolutionProvider("alice", "pw");
         assertTrue(service.registerSsoSolutionProvider("alice", "pw"));
      }
   }

   /**
    * Registers billing with no endpoint, then replaces the entry using the id that the first call
    * returned. After that, consumer finds billing by name and posts to the new endpoint.
    */
   @Test
   void componentRegistryEntryIsCreatedThenReplaced() throws Exception {
      RegistrationService service = registration("horizon");
      service.registerSsoSolutionProvider("alice", "pw");
      ServiceInfo info = new ServiceInfo(new ServiceType("billing", "billing"));
      String id = service.registerServiceInComponentRegistry(() -> info);
      // info still has no id after registration, so the update is refused; the returned id is not
      // set on it.
      fails("ServiceInfo.getId() (UUID) must not be null.", () -> service.createOrUpdateRegistrationInComponentRegistry(info));
      // The replacement gives billing an endpoint of type billing.api at the server's
      // authorization path, with no SSL certificate.
      ServiceInfo billing = new ServiceInfo(new ServiceType("billing", "billing"), new EndPoint(
            new URL("http://localhost/authorization"), new EndPointType("billing.api", EndPointProtocol.REST), null));
      billing.setId(id);
      service.createOrUpdateRegistrationInComponentRegistry(billing);
      // Login happens only after the replacement, so the lookup by name sees the new endpoint.
      consumer.authenticate("alice", "pw");
      consumer.getDefaultRestClientForService("billing").post("", "{}", String.class);
   }

   /**
    * Imports authorization configs, checks the argument rules and the server's refusal of non-JSON
    * content, registers a plugin once, and last calls the no-argument import after the server has
    * stopped.
    */
   @Test
   void authorizationsAndPluginReachTheirServices(@TempDir Path dir) throws Exception {
      RegistrationService service = registration("horizon");
      service.registerSsoSolutionProvider("alice", "pw");
      File config = Files.writeString(dir.resolve("config.json"), "{\"role\":\"reader\"}").toFile();
      // The same file may be passed twice.
      service.registerServiceSpecificAuthorizations(config, config);
      // A null entry among the files gives IllegalArgumentException.
      assertThrows(IllegalArgumentException.class, () -> service.registerServiceSpecificAuthorizations(config, null));
      File text = Files.writeString(dir.resolve("config.txt"), "not json").toFile();
      // The server refuses content that is not JSON, and its 400 surfaces as
      // HttpClientErrorException.BadRequest.
      assertThrows(HttpClientErrorException.BadRequest.class, () -> service.registerServiceSpecificAuthorizations(text));
      service.registerPlugin("p1");
      // A second registration of the same plugin id fails with a message that starts with the id
      // and the 409 status.
      assertTrue(assertThrows(RuntimeException.class, () -> service.registerPlugin("p1")).getMessage()
            .startsWith("Plugin with plugin id [p1] can't be registered. Error Message: 409"));
      stop();
      // With no server running, the no-argument import must still return without throwing.
      service.registerServiceSpecificAuthorizations();
   }
}
