// Runs in the generate-test-resources phase (gmavenplus-plugin, goal execute).
// Builds with aapt the theme and icon-pack packages that the theme server's stand-in hands out and that the tests
// install: each folder of stubs/data/theme-packages/ (AndroidManifest.xml + res/) becomes
// target/stubs/packages/<folder>.apk (nothing is committed).
def prop = { String k -> session.userProperties.getProperty(k) ?: project.properties.getProperty(k) }
def src = new File(project.basedir, 'stubs/data/theme-packages')
def out = new File(project.build.directory, 'stubs/packages')
out.mkdirs()
src.listFiles().findAll { it.isDirectory() }.each { dir ->
    def apk = new File(out, "${dir.name}.apk")
    def newest = 0L
    dir.eachFileRecurse { newest = Math.max(newest, it.lastModified()) }
    if (apk.exists() && apk.lastModified() >= newest) return
    def cmd = [prop('android.aapt'), 'package', '-f', '-M', new File(dir, 'AndroidManifest.xml').path,
               '-S', new File(dir, 'res').path, '-I', prop('android.frameworkRes'), '-F', apk.path]
    def proc = new ProcessBuilder(cmd*.toString()).redirectErrorStream(true).start()
    def output = proc.inputStream.text
    if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed for ${dir.name}:\n${output}")
    log.info("theme package ${apk.name} built")
}
