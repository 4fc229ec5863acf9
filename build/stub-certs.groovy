// Runs in the generate-test-resources phase (gmavenplus-plugin, goal execute).
// Makes the TLS material for the https stand-ins with the JDK's keytool (nothing is committed):
//   target/stubs/stub-server.p12      key pair + self-signed certificate (the https stand-in)
//   target/stubs/stub-truststore.p12  trust store holding only that certificate (the test JVM)
// The certificate names every host of stubs/hosts, plus 127.0.0.1.
def dir = new File(project.build.directory, 'stubs')
def hostsFile = new File(project.basedir, 'stubs/hosts')
def ks = new File(dir, 'stub-server.p12')
def cer = new File(dir, 'stub-server.cer')
def ts = new File(dir, 'stub-truststore.p12')
def pass = 'changeit'
if (ts.exists() && ks.exists() && ts.lastModified() >= hostsFile.lastModified()) {
    log.info("stub certificates up to date in ${dir}")
    return
}
dir.mkdirs()
[ks, cer, ts].each { it.delete() }

def names = new LinkedHashSet<String>()
hostsFile.eachLine { line ->
    def l = line.replaceAll(/#.*/, '').trim()
    if (l) l.split(/\s+/).drop(1).each { names << it }
}
def san = (names.collect { "dns:${it}" } + ['ip:127.0.0.1']).join(',')

def keytool = new File(System.getProperty('java.home'), 'bin/keytool').path
def run = { List args ->
    def p = new ProcessBuilder(([keytool] + args)*.toString()).redirectErrorStream(true).start()
    def out = p.inputStream.text
    if (p.waitFor() != 0) throw new IllegalStateException("keytool ${args} failed:\n${out}")
}
run(['-genkeypair', '-alias', 'stub', '-keyalg', 'RSA', '-keysize', '2048', '-validity', '3650',
     '-dname', 'CN=stub-server', '-ext', "SAN=${san}",
     '-keystore', ks.path, '-storetype', 'PKCS12', '-storepass', pass, '-keypass', pass])
run(['-exportcert', '-alias', 'stub', '-keystore', ks.path, '-storetype', 'PKCS12', '-storepass', pass,
     '-file', cer.path])
run(['-importcert', '-noprompt', '-alias', 'stub', '-file', cer.path,
     '-keystore', ts.path, '-storetype', 'PKCS12', '-storepass', pass])
log.info("stub certificate made for ${san} in ${dir}")
