/*
 * Serves course records under /v1 and builds downloadable course packages. Besides create, read,
 * update, delete and paged listing by owner, one endpoint copies a course together with its meta
 * entries, lessons, slides and columns. Each copied child is attached to the id generated for its
 * new parent. The package endpoint copies a template scorm folder from the working directory into
 * a uniquely named folder, optionally adds the course logo under local/assets, and zips the
 * folder. It then streams the zip and schedules both the folder and the zip for deletion thirty
 * seconds later.
 */
package com.zalvitra.spring.app.controller;

import com.zalvitra.spring.app.helpers.TreeCopyFileVisitor;
import com.zalvitra.spring.app.model.Columns;
import com.zalvitra.spring.app.model.Courses;
import com.zalvitra.spring.app.model.Courses_Meta;
import com.zalvitra.spring.app.model.Lessons;
import com.zalvitra.spring.app.model.Slides;
import com.zalvitra.spring.app.repository.ColumnsRepository;
import com.zalvitra.spring.app.repository.CoursesMetaRepository;
import com.zalvitra.spring.app.repository.CoursesRepository;
import com.zalvitra.spring.app.repository.LessonsRepository;
import com.zalvitra.spring.app.repository.SlidesRepository;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.env.Environment;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.mvc.method.annotation.StreamingResponseBody;
import org.zeroturnaround.zip.ZipUtil;

/**
 * Browsers may call these endpoints cross-origin from the one origin configured here.
 */
@CrossOrigin(origins = "http://localhost:3000")
@RestController
@RequestMapping("/v1")
public class CourseController {

    @Autowired
    private CoursesRepository coursesRepository;

    @Autowired
    private CoursesMetaRepository coursesMetaRepository;

    @Autowired
    private LessonsRepository lessonsRepository;

    @Autowired
    private SlidesRepository slidesRepository;

    @Autowired
    private ColumnsRepository columnsRepository;

    /**
     * The configured server port, used only to rebuild the download-URL prefix that is stripped
     * from a stored logo value.
     */
    @Value("${server.port}")  
    private String serverport;  

    /**
     * The OS name is read once per controller instance and lowercased, so generateCourse can
     * compare it against "mac" and "windows".
     */
    private String OSNAME = System.getProperty("os.name").toLowerCase();

    private static final Logger logger = LoggerFactory.getLogger(CourseController.class);

    /**
     * Used only to log a few configuration properties in getAllCourses.
     */
    @Autowired
    private Environment env;

    /**
     * The server stamps created and changed; every other field is saved exactly as sent.
     */
    @PostMapping("/courses")
    public ResponseEntity < Courses > addCourses(@RequestBody Courses course) {
        long unixTime = System.currentTimeMillis() / 1000;
        course.setChanged(unixTime);
        course.setCreated(unixTime);
        return new ResponseEntity <> (coursesRepository
            .save(course), new HttpHeaders(), HttpStatus.OK);
    }

    /**
     * Deep-copies a course. The copy is saved level by level, from course to meta, lessons, slides
     * and then columns, because each child needs the id that save generated for its parent. An
     * unknown cid gives 404.
     */
    @PostMapping("/copy/courses/{cid}")
    public ResponseEntity < ? > copyCourse(@PathVariable(value = "cid") final Long cid) {
        if (coursesRepository.findById(cid).isPresent()) {
            Courses course = coursesRepository.findById(cid).get();
            // One timestamp is shared by every row created during this copy, so all copies carry
            // identical created and changed values.
            Long unixTime = System.currentTimeMillis() / 1000;
            // Copy course
            Courses copiedCourse = new Courses(course.getUid(), course.getTitle(), course.getWeight() + 1, course.getStatus(), unixTime, unixTime, course.getType(), course.getLayout(), course.getNavigation(), course.getProgressbar(), course.getLogo());
            // The copied course gets weight plus one (3 becomes 4); other courses are not
            // renumbered, so weights may collide.
            Long newCid = coursesRepository.save(copiedCourse).getCid();

            // Copy Meta
            if(!coursesMetaRepository.findByCid(cid).isEmpty()) {
                // Each meta row is recreated with the same key and value under the new course id.
                for (Courses_Meta course_meta : coursesMetaRepository.findByCid(cid)) {
                    Courses_Meta copied_course_meta = new Courses_Meta(newCid, course_meta.getRkey(), course_meta.getRvalue());
                    coursesMetaRepository.save(copied_course_meta);
                }
            }

            // Copy lessons
            course.getLessons().forEach(value -> {
                // Lessons come from the original course's own collection; each is re-read by id
                // and skipped if it no longer exists.
                if(lessonsRepository.findById(value.getLid()).isPresent()) {
                    Lessons lesson = lessonsRepository.findById(value.getLid()).get();
                    // Unlike the course and its slides, a copied lesson keeps its original weight.
                    Lessons copiedLesson = new Lessons(
                        newCid, 
                        lesson.getUid(), 
                        lesson.getTitle(), 
                        lesson.getWeight(), 
                        lesson.getStatus(), 
                        unixTime, 
                        unixTime, 
                        lesson.getType()
                    );
                    // The new lesson id becomes the parent of the copied slides.
                    Long newLid = lessonsRepository.save(copiedLesson).getLid();

                    // Copy slides
                    lesson.getSlides().forEach(lvalue -> {
                        if(slidesRepository.findById(lvalue.getSid()).isPresent()) {
                            Slides slide = slidesRepository.findById(lvalue.getSid()).get();
                            // Copied slides get weight plus one and are attached to the new
                            // lesson.
                            Slides copiedSlide = new Slides(
                                newLid, 
                                slide.getUid(), 
                                slide.getTitle(), 
                                slide.getSubtitle(), 
                                slide.getHide_title(),
                                slide.getWeight() + 1, 
                                slide.getStatus(), 
                                unixTime, 
                                unixTime, 
                                slide.getType()
                            );
                            // The new slide id becomes the sid of the copied columns.
                            Long newSid = slidesRepository.save(copiedSlide).getSid();

                            // Copy columns
                            slide.getColumns().forEach(svalue -> {
                                if(columnsRepository.findById(svalue.getClid()).isPresent()) {
                                    Columns column = columnsRepository.findById(svalue.getClid()).get();
                                    // Grid, features, status and type are carried over as they
                                    // are; only the parent sid and the timestamps change.
                                    Columns copiedColumn = new Columns(newSid, column.getUid(), column.getGrid(), column.getFeatures(), column.getStatus(), unixTime, unixTime, column.getType());
                                    columnsRepository.save(copiedColumn);
                                }
                            });
                        }
                    });
                }
            });
            // The new course is read back by its id and returned as the response body.
            return new ResponseEntity <> (coursesRepository.findById(newCid).get(), new HttpHeaders(), HttpStatus.OK);
        } else {
            return new ResponseEntity < > (HttpStatus.NOT_FOUND);
        }
    }

    /**
     * Logs three environment properties on every call, then returns all courses unpaged.
     */
    @GetMapping("/courses")
    public List < Courses > getAllCourses() {
        logger.info("{}",env.getProperty("OS"));
        logger.info("{}",env.getProperty("spring.servlet.multipart.max-request-size"));
        logger.info("{}",env.getProperty("app.name"));
        return coursesRepository
            .findAll();
    }

    /**
     * Lists one user's courses. The defaults are page 0, page size 1 and ascending sort on
     * changed, so a call without parameters returns only the least recently changed course.
     * pageNo=3 with the default size returns the fourth.
     */
    @GetMapping("/user/{uid}/courses")
    public List<Courses> getAllCoursesbyUID(@PathVariable (value = "uid") final Long uid, 
                                            @RequestParam(value = "pageNo", required = false) Integer pageNo,
                                            @RequestParam(value = "pageSize", required = false) Integer pageSize,
                                            @RequestParam(value = "sortBy", required = false) String sortBy) {
        if(pageNo == null) {
            pageNo = 0;
        }
        if(pageSize == null) {
            pageSize = 1;
        }
        if(sortBy == null) {
            sortBy = "changed";
        }
        Pageable paging = PageRequest.of(pageNo, pageSize, Sort.by(sortBy));
        return coursesRepository
                .findByUid(uid, paging);
    }

    /**
     * Partial update: only fields that are non-null in the body overwrite the stored course, and
     * uid and layout are never changed here; changed is always refreshed.
     */
    @PutMapping("/courses/{cid}")
    public ResponseEntity < ? > updateCourse(@RequestBody Courses obj, @PathVariable(value = "cid") final Long cid) {
        if (!coursesRepository.findById(cid).isPresent())
            return ResponseEntity.status(HttpStatus.NOT_FOUND).body("Course " + cid + " does not exist");

        Courses course = coursesRepository.findById(cid).get();


        if (obj.getTitle() != null) {
            course.setTitle(obj.getTitle());
        }
        if (obj.getWeight() != null) {
            course.setWeight(obj.getWeight());
        }
        if (obj.getStatus() != null) {
            course.setStatus(obj.getStatus());
        }
        if (obj.getProgressbar() != null) {
            course.setProgressbar(obj.getProgressbar());
        }
        if (obj.getNavigation() != null) {
            course.setNavigation(obj.getNavigation());
        }
        if (obj.getLogo() != null) {
            course.setLogo(obj.getLogo());
        }
        if (obj.getType() != null) {
            course.setType(obj.getType());
        }

        long unixTime = System.currentTimeMillis() / 1000;
        course.setChanged(unixTime);
        coursesRepository
            .save(course);
        return ResponseEntity.ok("Course updated");
    }

    /**
     * Deletes the course row by id; 404 if it does not exist.
     */
    @DeleteMapping("/courses/{cid}")
    public ResponseEntity < ? > deleteCourse(@PathVariable(value = "cid") final Long cid) {
        if (!coursesRepository.findById(cid).isPresent())
            return new ResponseEntity < > (HttpStatus.NOT_FOUND);
        coursesRepository
            .deleteById(cid);
        return ResponseEntity.ok("Course "+cid+" deleted");
    }

    /**
     * Returns the course, or 404 with an empty body when the id is unknown.
     */
    @GetMapping("/courses/{cid}")
    public ResponseEntity < Courses > getCourse(@PathVariable(value = "cid") final Long cid) {
        if (!coursesRepository.findById(cid).isPresent())
            return new ResponseEntity < > (HttpStatus.NOT_FOUND);
        return new ResponseEntity <> (coursesRepository
            .findById(cid)
            .get(), new HttpHeaders(), HttpStatus.OK);
    }

    /**
     * Builds a package for one course and streams it as a zip attachment; an unknown cid gives
     * 404.
     */
    @GetMapping(value = "/generate/courses/{cid}", produces = "application/zip")
    public ResponseEntity < StreamingResponseBody > generateCourse(@PathVariable(value = "cid") final Long cid) throws IOException{
        if (!coursesRepository.findById(cid).isPresent())
            return new ResponseEntity < > (HttpStatus.NOT_FOUND);
        Courses course = coursesRepository.findById(cid).get();
        // The download name is the course title with spaces turned into underscores, so "Intro
        // Course" becomes Intro_Course.zip; other characters are kept.
        String courseFilenameString = course.getTitle().replace(" ", "_")+".zip";
        // All paths are built from the process's current working directory.
        String userDirectory = Paths.get("").toAbsolutePath().toString();
        Long unixTime = System.currentTimeMillis() / 1000;
        // Combining the seconds with a random UUID gives concurrent requests within the same
        // second distinct working folders and zip names.
        String packageId = unixTime + "_" + UUID.randomUUID();
        String scormDirectory = null;
        String destDirectory = null;
        String assetsDirectory = null;
        String destDirectoryZip = null;
        String slashes = null;
        String logo = null;
        // A backslash is used only when the OS name contains "windows"; every other system gets a
        // forward slash.
        if (OSNAME.contains("mac")) {
          slashes = "/";
        } else if (OSNAME.contains("windows")) {
          slashes = "\\";
        } else {
          slashes = "/";
        }

        // For example, a working directory /srv and package id 17_ab give template /srv/scorm,
        // working copy /srv/scorm17_ab, assets folder /srv/scorm17_ab/local/assets and zip
        // /srv/scorm17_ab.zip.
        scormDirectory = userDirectory+slashes+"scorm";
        destDirectory = userDirectory+slashes+"scorm"+packageId;
        assetsDirectory = destDirectory+slashes+"local"+slashes+"assets";
        destDirectoryZip = userDirectory+slashes+"scorm"+packageId+".zip";
        final File srcDir = new File(scormDirectory);
        final File destDir = new File(destDirectory);

        // The template copy, logo copy and zipping happen only when the scorm template folder
        // exists.
        if (srcDir.isDirectory()) {
            copyDirectoryFileVisitor(scormDirectory, destDirectory);

            // A stored logo is a download URL; removing this prefix and URL-decoding leaves the
            // uploaded file name, so a value ending in my%20logo.png yields my logo.png. A value
            // without the prefix is used whole.
            String logoPrefix = "http://localhost:" + serverport + "/downloadFile/1/";
            System.out.println(course.getLogo());
            // The logo is copied only when its decoded name resolves strictly inside both the
            // uploads folder and the assets folder, as judged by isInsideFolder; any name that
            // climbs out of either with ../ or is absolute is skipped.
            if (course.getLogo() != null
                    && isInsideFolder(userDirectory+File.separator+"uploads", URLDecoder.decode(course.getLogo().replace(logoPrefix, ""), "UTF-8"))
                    && isInsideFolder(assetsDirectory, URLDecoder.decode(course.getLogo().replace(logoPrefix, ""), "UTF-8"))) {
                // The source file is looked up under the uploads folder using the decoded name.
                logo = userDirectory+File.separator+"uploads"+File.separator+URLDecoder.decode(course.getLogo().replace(logoPrefix, ""), "UTF-8");
                System.out.println(new File(logo).exists());
                System.out.println("----------- 1----------");
                // Opening and closing the file only reports a FileNotFoundException to standard
                // output; processing continues either way.
                try{
                    new FileInputStream(logo).close();
                }catch(FileNotFoundException ex){
                    System.out.println(ex.getMessage());
                }
                System.out.println("----------- 1.1 ----------");
                // assetsDirectory now becomes the destination file path, keeping the same relative
                // name the logo had under uploads.
                assetsDirectory = assetsDirectory+slashes+URLDecoder.decode(course.getLogo().replace(logoPrefix, ""), "UTF-8");
                System.out.println(assetsDirectory);
                System.out.println("----------- 2----------");
                final java.nio.file.Path srcFile = Paths.get(logo);
                final java.nio.file.Path outFile = Paths.get(assetsDirectory);
                System.out.println("----------- 3----------");
                // The copy runs only if the source exists and replaces a file of the same name
                // already in the assets folder.
                if (Files.exists(srcFile))
                    Files.copy(srcFile, outFile, StandardCopyOption.REPLACE_EXISTING);
                System.out.println("----------- 4----------");
                System.out.println(course.getLogo().replace(logoPrefix, ""));
                System.out.println(URLDecoder.decode(course.getLogo().replace(logoPrefix, "")));
                System.out.println("----------- 5----------");
            }

            // The whole working copy is packed into the zip that sits beside it.
            ZipUtil.pack(new File(destDirectory), new File(destDirectoryZip));
        }

        File file = new File(destDirectoryZip);
        // The zip is read only when Spring writes the response body, after this method has
        // returned, so the file must still exist at that point and cannot be deleted here.
        StreamingResponseBody responseBody = outputStream -> {
            Files.copy(file.toPath(), outputStream);
        };
        // The finally block runs as the response entity is returned, so every request that gets
        // past the 404 check schedules cleanup.
        try {
            return ResponseEntity.ok()
                    .header(HttpHeaders.CONTENT_DISPOSITION,
                            "attachment; filename=" + courseFilenameString)
                    .contentType(MediaType.APPLICATION_OCTET_STREAM)
                    .body(responseBody);
        } finally {
            // Remove the generated zip and working folder after a delay
            Timer timer = new Timer("Timer");
            // The task deletes the zip and then the working folder. It reports failures on the
            // console instead of throwing. It then cancels its own timer so the timer thread ends.
            TimerTask task = new TimerTask() 
            { 
                public void run() 
                { 
                    System.out.println("Task performed on: " + new Date() + "\n" +
                          "Thread's name: " + Thread.currentThread().getName()); 
                    if (file.delete()) {
                        System.out.println("Deleted the file: " + file.getName());
                    } else {
                        System.out.println("Failed to delete the file.");
                    }
                    try {
                        FileUtils.deleteDirectory(destDir);
                        System.out.println("Deleted the folder: " + destDir.getName());
                    } catch (IOException e) {
                        System.err.printf("Unable to delete this path : %s%n%s", destDir, e);
                    }
                    timer.cancel();
                } 
            };
            
            // The delay is 30,000 ms, that is thirty seconds after the response entity is built.
            long delay = 30000L;
            timer.schedule(task, delay);
        }   
    }

    /**
     * Resolves name against base and normalizes both paths to collapse . and .. segments. It
     * returns true only for a path strictly below base. With base /a, "x/y.png" gives /a/x/y.png
     * (true), "../b" gives /b (false), and "." gives /a itself (false). An absolute name replaces
     * base on resolve, so it passes only if it already lies under base.
     */
    private static boolean isInsideFolder(String base, String name) {
        java.nio.file.Path basePath = Paths.get(base).toAbsolutePath().normalize();
        java.nio.file.Path resolved = basePath.resolve(name).toAbsolutePath().normalize();
        return !resolved.equals(basePath) && resolved.startsWith(basePath);
    }

    /**
     * Walks the source tree and hands every directory and file to a TreeCopyFileVisitor built with
     * the source and target paths.
     */
    public static void copyDirectoryFileVisitor(String source, String target) throws IOException {
        TreeCopyFileVisitor fileVisitor = new TreeCopyFileVisitor(source, target);

        Files.walkFileTree(Paths.get(source), fileVisitor);
    }
}
