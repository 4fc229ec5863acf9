// Runs in the generate-sources phase (gmavenplus-plugin, goal execute).
// 1. Unpacks every AAR dependency (any scope) into target/aar/<groupId>/<artifactId>/
//    and makes Maven treat its classes.jar as the artifact's file, so that the
//    compiler and surefire put it on the class path like a plain jar.
// 2. Runs aapt over src/main/res + the res/ folders of the main-scope AARs:
//    R.java for the manifest package and for every AAR package, plus a resource apk.
// 3. Writes com/android/tools/test_config.properties for Robolectric.
// 4. Adds stubs/java (stand-ins for outside code) as a source root, and stubs/servers (stand-in servers) as a
//    test source root.
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def target = new File(project.build.directory)
// -Dandroid.aapt=... on the command line wins over the <properties> in the pom
def prop = { String k -> session.userProperties.getProperty(k) ?: project.properties.getProperty(k) }

// ---------- 1. AARs -> classes.jar on the class path ----------
def aarHandler = new DefaultArtifactHandler('aar')
aarHandler.language = 'java'
aarHandler.addedToClasspath = true

def unzip = { File zip, File dest ->
    def stamp = new File(dest, '.unpacked')
    if (stamp.exists() && stamp.lastModified() >= zip.lastModified()) return
    dest.deleteDir()
    new ZipFile(zip).withCloseable { zf ->
        zf.entries().each { e ->
            def out = new File(dest, e.name)
            if (!out.canonicalPath.startsWith(dest.canonicalPath)) throw new IllegalStateException("bad entry $e.name")
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            zf.getInputStream(e).withCloseable { ins -> out.withOutputStream { it << ins } }
        }
    }
    stamp.text = zip.path
}

def manifestPackage = { File f ->
    javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).documentElement.getAttribute('package')
}
def mainScopes = ['compile', 'provided', 'runtime', 'system']
def libRes = []        // res dirs of main-scope AARs, in Maven's resolution order
def libPackages = []   // their manifest packages (for R classes)
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(target, "aar/${a.groupId}/${a.artifactId}")
    unzip(a.file, dir)
    def classes = new File(dir, 'classes.jar')
    if (!classes.exists()) throw new IllegalStateException("no classes.jar in $a")
    def extraJars = new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }
    if (extraJars) log.warn("${a}: libs/*.jar not put on the class path: ${extraJars*.name}")
    a.file = classes
    a.artifactHandler = aarHandler
    log.debug("AAR ${a} -> ${classes}")

    if (a.scope in mainScopes) {
        def res = new File(dir, 'res')
        def rtxt = new File(dir, 'R.txt')
        if (res.isDirectory() || (rtxt.exists() && rtxt.length() > 0)) {
            if (res.isDirectory()) libRes << res
            if (new File(dir, 'assets').list()) log.warn("${a}: assets/ not merged into the resource apk")
            libPackages << manifestPackage(new File(dir, 'AndroidManifest.xml'))
        }
    }
}

// ---------- 2. aapt: R.java + resource apk ----------
def manifest = new File(prop('android.manifest'))
def appPackage = manifestPackage(manifest)
def genDir = new File(target, 'generated-sources/r')
def resApk = new File(target, 'android/resources.ap_')
genDir.deleteDir(); genDir.mkdirs(); resApk.parentFile.mkdirs()

def cmd = [prop('android.aapt'), 'package', '-f', '-m', '--auto-add-overlay',
           '-M', manifest.path,
           '-I', prop('android.frameworkRes'),
           '-J', genDir.path,
           '-F', resApk.path]
def appRes = new File(project.basedir, 'src/main/res')
([appRes] + libRes).findAll { it.isDirectory() }.each { cmd += ['-S', it.path] }
def assets = new File(project.basedir, 'src/main/assets')
if (assets.isDirectory()) cmd += ['-A', assets.path]
def extra = (libPackages - appPackage).unique()
if (extra) cmd += ['--extra-packages', extra.join(':')]

log.info("aapt: ${libRes.size()} AAR res dirs, R for ${appPackage} + ${extra.size()} packages")
log.debug(cmd.join(' '))
def proc = new ProcessBuilder(cmd.collect { it.toString() }).redirectErrorStream(true).start()
def output = proc.inputStream.text
if (proc.waitFor() != 0) {
    log.error(output)
    throw new IllegalStateException("aapt failed (exit ${proc.exitValue()}); command: ${cmd.join(' ')}")
}
if (output.trim()) log.debug(output)
project.addCompileSourceRoot(genDir.path)
project.addCompileSourceRoot(new File(project.basedir, 'stubs/java').path)
project.addTestCompileSourceRoot(new File(project.basedir, 'stubs/servers').path)

// ---------- 3. Robolectric test config ----------
def cfg = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
def p = new Properties()
p['android_resource_apk'] = resApk.path
p['android_merged_manifest'] = manifest.path
p['android_custom_package'] = appPackage
cfg.withWriter('UTF-8') { p.store(it, 'generated by build/android.groovy') }

// class path for running things outside Maven, e.g. java -cp "$(cat target/test-classpath.txt)" ...
new File(target, 'test-classpath.txt').text = project.testClasspathElements.join(File.pathSeparator)
