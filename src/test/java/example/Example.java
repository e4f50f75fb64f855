/*
 * Takes a service through its setup against the server at the base URL in args[0], using the
 * tenant admin in args[1] and args[2], so all three arguments are required. It registers the SSO
 * solution provider, records billing in the component registry, imports a temporary authorization
 * config and registers a plugin. Last, it logs in as a consumer and reaches billing by the name
 * registered earlier.
 */
package example;

import com.vmware.cafe.consumer.ConsumerService;
import com.vmware.cafe.registration.RegistrationService;
import com.vmware.cafe.registration.ServiceIdentity;
import com.vmware.vcac.componentregistry.rest.stubs.*;
import com.vmware.vcac.core.componentregistry.rest.client.RestClientEndPointFactory;
import com.vmware.vcac.platform.security.*;
import com.vmware.vcac.platform.service.config.ComponentRegistryConnectionInfoConsumerImpl;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

// Arguments: the base URL, an admin user and password of the tenant.
public class Example {

   public static void main(String[] args) throws Exception {
      String url = args[0];
      // the certificate serves SSO mode, the default secret Horizon mode
      RegistrationService registration = new RegistrationService(new ServiceIdentity("billing", "billing-user",
            CertificateUtil.generateCertificate("billing-user", new InMemoryCertificateStore())),
            new RestClientEndPointFactory(new ComponentRegistryConnectionInfoConsumerImpl(url, null)));
      // Prints true when the provider is newly registered and false when it already exists, as the
      // tests show.
      System.out.println("solution provider registered: " + registration.registerSsoSolutionProvider(args[1], args[2]));

      // billing has no server here: its endpoint is the authorization service's
      ServiceInfo billing = new ServiceInfo(new ServiceType("billing", "billing"), new EndPoint(
            new URL(url + "/authorization"), new EndPointType("billing.api", EndPointProtocol.REST), null));
      System.out.println("registered in the registry as "
            + registration.registerServiceInComponentRegistry(() -> billing));

      // Writes a small JSON role config to a new temporary file, which is left in place
      // afterwards.
      File config = Files.writeString(Files.createTempFile("billing", ".json"), "{\"role\":\"reader\"}").toFile();
      registration.registerServiceSpecificAuthorizations(config);
      System.out.println("authorization config imported: " + config.getName());
      registration.registerPlugin("billing-plugin");
      System.out.println("plugin registered: billing-plugin");

      // A new ConsumerService on the same base URL reads the mode and endpoints from the registry,
      // so it finds the entry registered above.
      ConsumerService consumer = new ConsumerService(url, null);
      consumer.authenticate(args[1], args[2]);
      System.out.println(args[1] + " logged in: " + consumer.isAuthenticated());
      consumer.getDefaultRestClientForService("billing").post("", "{\"invoice\":1}", String.class);
      System.out.println("billing reached by its name");
   }
}
